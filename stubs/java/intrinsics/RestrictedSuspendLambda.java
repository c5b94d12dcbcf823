/*
 * Unlike the stdlib coroutine from createCoroutineUnintercepted, which advances its label before
 * throwOnFailure, a failed resume here leaves label unchanged, so the block can still run later.
 */
package intrinsics;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in (stubs/java) for a renamed Kotlin-stdlib type used by AppUtils.kt: the coroutine of a suspend block started without interception
 * (createCoroutineUnintercepted); the first resume runs the block, its result completes the completion.
 */
public class RestrictedSuspendLambda implements Continuation<Object> {
    private final Object receiver;
    private final Continuation<Object> completion;
    private final Function2<Object, Object, Object> block;
    private int label;

    public RestrictedSuspendLambda(Object receiver, Continuation<Object> completion, Function2<Object, Object, Object> block) {
        this.receiver = receiver;
        this.completion = completion;
        this.block = block;
    }

    @Override public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override public void resumeWith(Object result) {
        Object outcome;
        try {
            ResultKt.throwOnFailure(result);
            switch (label++) {
                case 0:
                    outcome = block.invoke(receiver, this);
                    if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return;
                    break;
                case 1:
                    outcome = result;
                    break;
                default:
                    throw new IllegalStateException("This coroutine had already completed");
            }
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        completion.resumeWith(outcome);
    }
}
