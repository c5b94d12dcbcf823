package app.dispatch;

/**
 * Stand-in (stubs/java) for the renamed kotlinx-coroutines dispatcher (CoroutineDispatcher) that
 * TaskRunnable's queue-draining branch hands work back to.
 */
public abstract class TaskDispatcher {
    /** Whether work for this context must go through dispatch; by default it must. */
    public boolean isDispatchNeeded(Object context) {
        return true;
    }

    /** Runs block for context, on whatever thread this dispatcher uses. */
    public abstract void dispatch(Object context, Runnable block);
}
