package androidx.profileinstaller;

import java.util.ArrayList;

import app.callbacks.ListResultCallback;
import app.callbacks.ListResultCallback2;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

/**
 * Results handed to the UI thread; kind picks the job:
 * 1 (MainActivity, duration ms, VideoFeedHolder) / 7 (VideoFeedActivity, duration ms, VideoItemHolder):
 *   a measured video duration, applied only while that holder is still the one playing.
 * 2 (MainActivity, comments, count) / 6 (VideoFeedActivity, comments, count): the loaded comments of
 *   the open comment sheet, and the count the server gives.
 * 3 (ListResultCallback, HTTP status, conversations) / 4 (ListResultCallback2, HTTP status,
 *   interactions): a message list fetched from the server.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object c;
    public final int d;

    public a_2(Object target, int d, Object c, int kind) {
        this.kind = kind;
        this.target = target;
        this.c = c;
        this.d = d;
    }

    public a_2(Object target, Object c, int d, int kind) {
        this.kind = kind;
        this.target = target;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                MainActivity activity = (MainActivity) target;
                if (activity.playingHolder == c && d > 0) activity.setSeekMax(d);
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                activity.tempItems.clear();
                activity.tempItems.addAll((ArrayList) c);
                activity.commentAdapter.notifyDataSetChanged();
                if (activity.replyTarget != null) activity.replyTarget.comments = d;
                activity.commentTitle.setText("评论 " + d);
                activity.updateCommentCount(activity.replyTarget);
                return;
            }
            case 3:
                ((ListResultCallback) target).onResult(d == 200, (ArrayList) c);
                return;
            case 4:
                ((ListResultCallback2) target).onResult(d == 200, (ArrayList) c);
                return;
            case 6: {
                VideoFeedActivity activity = (VideoFeedActivity) target;
                activity.comments.clear();
                activity.comments.addAll((ArrayList) c);
                activity.commentAdapter.notifyDataSetChanged();
                if (activity.currentComment != null) activity.currentComment.comments = d;
                activity.commentTitle.setText("评论 " + d);
                activity.updateCommentCount(activity.currentComment);
                return;
            }
            case 7: {
                VideoFeedActivity activity = (VideoFeedActivity) target;
                if (activity.currentHolder == c && d > 0) activity.setDuration2(d);
                return;
            }
            default:
        }
    }
}
