/*
 * Runs one of two MainActivity UI updates, and position means something different in each:
 * taskType 0 refreshes the feed, scrolls to position and posts MainActivityTask 16; any other
 * value shows position as the comment count, so 5 gives "评论 5", and then calls updateCommentCount
 * with replyTarget.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.MainActivity;

/** Extracted lambdas for {@link com.ralvetix.landelor.ui.MainActivity}. */
public final class MainTask implements Runnable {
    public final int taskType;
    public final MainActivity activity;
    public final int position;

    public MainTask(MainActivity activity, int position, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        int position = this.position;
        MainActivity activity = this.activity;
        switch (taskType) {
            case 0: {
                if (activity.feedAdapter != null) activity.feedAdapter.notifyDataSetChanged();
                activity.feedList.scrollToPosition(position);
                // Posted to the list's queue, so it runs after this task returns and the scroll
                // has been requested.
                activity.feedList.post(new MainActivityTask(activity, 16));
                break;
            }
            default: activity.commentTitle.setText("评论 " + position); activity.updateCommentCount(activity.replyTarget); break;
        }
    }
}
