package sequences;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the iterator behind iterator { }, holding the coroutine of its next step. */
public final class CoroutineHolder implements Continuation<Object> {
    public Continuation<Object> result;

    @Override public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    /** The block has finished: there is no next step. */
    @Override public void resumeWith(Object outcome) {
        ResultKt.throwOnFailure(outcome);
        result = null;
    }
}
