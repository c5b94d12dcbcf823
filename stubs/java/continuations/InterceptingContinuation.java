package continuations;

import coroutines.CoroutineContinuation;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: a continuation that its context's interceptor may wrap (ContinuationImpl). */
public abstract class InterceptingContinuation implements CoroutineContinuation {
    private CoroutineContinuation intercepted;

    public CoroutineContinuation intercepted() {
        if (intercepted == null) {
            ContinuationInterceptor interceptor = getContext().get(ContinuationInterceptor.Key);
            Continuation<Object> c = interceptor == null ? this : interceptor.interceptContinuation(this);
            intercepted = c instanceof CoroutineContinuation ? (CoroutineContinuation) c : new CoroutineContinuation() {
                @Override public CoroutineContext getContext() {
                    return c.getContext();
                }

                @Override public void resumeWith(Object result) {
                    c.resumeWith(result);
                }
            };
        }
        return intercepted;
    }
}
