package intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: RestrictedSuspendLambda running in a given context. */
public final class SuspendLambdaWithContext extends RestrictedSuspendLambda {
    private final CoroutineContext context;

    public SuspendLambdaWithContext(Continuation<Object> completion, CoroutineContext context,
            Function2<Object, Object, Object> block, Object receiver) {
        super(receiver, completion, block);
        this.context = context;
    }

    @Override public CoroutineContext getContext() {
        return context;
    }
}
