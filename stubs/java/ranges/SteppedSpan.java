package ranges;

import kotlin.ranges.IntProgression;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: an int progression from first to last in steps of step. */
public class SteppedSpan extends IntProgression {
    public SteppedSpan(int first, int last, int step) {
        super(first, last, step);
    }
}
