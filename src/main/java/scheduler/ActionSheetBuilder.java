/*
 * A shared default dispatcher built from the DispatcherDefaults pool sizes and scheduler name.
 * Asking for parallelism at least as large as the core pool returns this same instance, while
 * smaller limits go to the base class. close always throws, so the shared instance cannot be shut
 * down, and toString reports "Dispatchers.Default".
 */
package scheduler;

import dispatch.MultiplayerBridge;

import validation.ParallelismChecker;

/**
 * Global implementation class for [Default] dispatcher.
 */
public final class ActionSheetBuilder extends DispatcherBase {
    public static final ActionSheetBuilder INSTANCE = new ActionSheetBuilder(DispatcherDefaults.corePoolSize, DispatcherDefaults.maxPoolSize, DispatcherDefaults.idleWorkerKeepAliveNs, DispatcherDefaults.schedulerName);

    public ActionSheetBuilder(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
        super(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName);
    }

    @Override
    public final MultiplayerBridge limitedParallelism(int parallelism) {
        ParallelismChecker.check(parallelism);
        // For example, with a core pool of 8, asking for 8 or 12 returns this; asking for 4 defers
        // to the base class.
        if (parallelism >= DispatcherDefaults.corePoolSize) return this;
        return super.limitedParallelism(parallelism);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
