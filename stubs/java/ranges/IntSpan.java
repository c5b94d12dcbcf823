package ranges;

import kotlin.ranges.IntProgression;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a closed int range (first..last in steps of step). */
public class IntSpan extends IntProgression {
    public static final IntSpan EMPTY = new IntSpan(1, 0, 1);

    public IntSpan(int first, int last, int step) {
        super(first, last, step);
    }
}
