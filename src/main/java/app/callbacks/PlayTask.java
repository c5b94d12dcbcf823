/*
 * Forwards a position to one of two static PlayActivity methods: taskType 0 calls runFirstTask,
 * and any other value calls runSecondTask.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.PlayActivity;

/** Extracted sibling lambda of {@link com.ralvetix.landelor.ui.PlayActivity}. */
public final class PlayTask implements Runnable {
    public final int taskType;
    public final PlayActivity activity;
    /**
     * Passed unchanged to whichever method runs.
     */
    public final int position;

    public PlayTask(PlayActivity activity, int position, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        int position = this.position;
        PlayActivity activity = this.activity;
        switch (taskType) {
            case 0: PlayActivity.runFirstTask(activity, position); break;
            default: PlayActivity.runSecondTask(activity, position); break;
        }
    }
}
