package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib fold used by AppUtils.kt: PLUS adds one element to the accumulated context (CoroutineContext.plus). */
public final class ContextFolds {
    public static final Function2<Object, CoroutineContext.Element, Object> PLUS =
            (acc, element) -> ((CoroutineContext) acc).plus(element);

    private ContextFolds() {}
}
