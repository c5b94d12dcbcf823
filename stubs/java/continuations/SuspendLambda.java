package continuations;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a compiled suspend lambda that can create its coroutine. */
public abstract class SuspendLambda extends InterceptingContinuation implements Function2<Object, Object, Object> {
    public Continuation<Object> create(Object value, Continuation<?> completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }
}
