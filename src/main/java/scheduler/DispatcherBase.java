/*
 * Owns a ThreadScheduler created from the given pool sizes, keep-alive and name, and sends every
 * dispatch to it. dispatch and dispatchYield differ only in the flag and number they pass to
 * dispatchTask.
 */
package scheduler;

import dispatch.CloseableDispatcher;
import execution.ExecutionContext;

public abstract class DispatcherBase extends CloseableDispatcher {
    public final ThreadScheduler scheduler;

    public DispatcherBase(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
        this.scheduler = new ThreadScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName);
    }

    @Override
    public final void dispatch(ExecutionContext context, Runnable runnable) {
        ThreadScheduler.dispatchTask(this.scheduler, runnable, false, 6);
    }

    @Override
    public final void dispatchYield(ExecutionContext context, Runnable runnable) {
        ThreadScheduler.dispatchTask(this.scheduler, runnable, true, 2);
    }
}
