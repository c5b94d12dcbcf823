/*
 * Wraps a Runnable as a ScheduledTask with a time and task context. It runs the wrapped block and
 * describes itself for debugging as Task[class@address, time, context].
 */
package scheduler;

import dispatch.DebugStrings;

import tasks.TaskInfo;

public final class RunnableTask extends ScheduledTask {
    public final Runnable block;

    public RunnableTask(Runnable block, long time, TaskInfo taskContext) {
        super(time, taskContext);
        this.block = block;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.block.run();
        } finally {
            // Sits in finally so it runs whether or not the block throws.
            this.taskContext.getClass();
        }
    }

    @Override
    public final String toString() {
        // For example, a lambda at time 42 prints as Task[Name@address, 42, context].
        StringBuilder sb = new StringBuilder("Task[");
        Runnable runnable = this.block;
        sb.append(runnable.getClass().getSimpleName());
        sb.append("@");
        sb.append(DebugStrings.addressOf(runnable));
        sb.append(", ");
        sb.append(this.time);
        sb.append(", ");
        sb.append(this.taskContext);
        sb.append(']');
        return sb.toString();
    }
}
