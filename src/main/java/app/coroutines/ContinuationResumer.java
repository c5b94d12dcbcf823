/*
 * Coroutine that resumes a wrapped continuation once it completes. resumeDispatched intercepts the
 * continuation and resumes it cancellably with the result converted by CoreUtils.toResult.
 * resumeDirect calls resumeWith on the same thread. getCallerFrame exposes the wrapped
 * continuation as the next stack frame when it is one.
 */
package app.coroutines;

import contexts.ExecutionContext;
import contexts.Resumable;
import continuations.StackFrame;
import jobs.CoreUtils;
import jobs.CoroutineBase;
import app.landelor.support.AppUtils;

public class ContinuationResumer extends CoroutineBase implements StackFrame {
    public final Resumable continuation;

    public ContinuationResumer(Resumable continuation, ExecutionContext context) {
        // The context comes from the caller, and true is passed on to CoroutineBase.
        super(context, true);
        this.continuation = continuation;
    }

    @Override
    public final boolean isDispatchNeeded() {
        // Always true, so this coroutine never asks to skip dispatch.
        return true;
    }

    @Override
    public final StackFrame getCallerFrame() {
        Resumable continuation = this.continuation;
        if (continuation instanceof StackFrame) {
            return (StackFrame) continuation;
        }
        return null;
    }

    @Override
    public void resumeDispatched(Object result) {
        DispatchedContinuations.resumeCancellable(AppUtils.interceptContinuation(continuation), CoreUtils.toResult(result), null);
    }

    @Override
    public void resumeDirect(Object result) {
        continuation.resumeWith(CoreUtils.toResult(result));
    }
}
