package app.coroutines;

import java.util.Queue;

import app.dispatch.TaskDispatcher;

/**
 * Stand-in (stubs/java) for the renamed kotlinx-coroutines LimitedDispatcher that TaskRunnable drains: its
 * waiting tasks and the dispatcher that runs them.
 */
public class DispatchQueue {
    public final TaskDispatcher dispatcher;
    private final Queue<Runnable> tasks;

    public DispatchQueue(TaskDispatcher dispatcher, Queue<Runnable> tasks) {
        this.dispatcher = dispatcher;
        this.tasks = tasks;
    }

    /** The next waiting task, or null when none is left. */
    public Runnable nextTask() {
        return tasks.poll();
    }
}
