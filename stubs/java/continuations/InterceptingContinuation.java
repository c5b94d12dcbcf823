package continuations;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a continuation that its context's interceptor may wrap (ContinuationImpl). */
public abstract class InterceptingContinuation implements Continuation<Object> {
    private Continuation<Object> intercepted;

    public Continuation<Object> intercepted() {
        if (intercepted == null) {
            ContinuationInterceptor interceptor = getContext().get(ContinuationInterceptor.Key);
            intercepted = interceptor == null ? this : interceptor.interceptContinuation(this);
        }
        return intercepted;
    }
}
