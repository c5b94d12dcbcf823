package continuations;

import coroutines.CoroutineContinuation;
import functions.SuspendBlock;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a compiled suspend lambda that can create its coroutine. */
public abstract class SuspendLambda extends InterceptingContinuation implements SuspendBlock {
    public CoroutineContinuation create(Object value, CoroutineContinuation completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }
}
