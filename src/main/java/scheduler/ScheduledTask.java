/*
 * Base for runnable tasks that carry a mutable time value and a task context, both set at
 * construction.
 */
package scheduler;

import tasks.TaskInfo;

public abstract class ScheduledTask implements Runnable {
    public long time;
    public TaskInfo taskContext;

    public ScheduledTask(long time, TaskInfo taskContext) {
        this.time = time;
        this.taskContext = taskContext;
    }
}
