package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

import org.json.JSONObject;

/**
 * Callback used when a comment-related backend request finishes. On success it updates the comment
 * count and, when the server returns the saved comment, copies its id and reply target into the
 * local {@link CommentItem}; then it posts a UI update to the owning activity.
 *
 * <p>The variant is chosen by an integer code:
 * <ul>
 *   <li><b>0</b> – comment from {@link MainActivity}.</li>
 *   <li>any other – comment from {@link VideoFeedActivity}.</li>
 * </ul>
 */
public final class CommentResponseHandler implements JsonResultCallback {

    public final CommentItem comment;
    public final int count;
    public final int mode;
    public final AppCompatActivity activity;

    public CommentResponseHandler(AppCompatActivity appCompatActivity, int count, CommentItem commentItem, int mode) {
        this.mode = mode;
        this.activity = appCompatActivity;
        this.count = count;
        this.comment = commentItem;
    }

    @Override
    public final void onResult(boolean success, JSONObject response) {
        // Code 0 casts the activity to MainActivity and any other code to VideoFeedActivity; a
        // mismatched code and activity throws ClassCastException.
        switch (this.mode) {
            case 0:
                AppCompatActivity activity = this.activity;
                int count = this.count;
                CommentItem commentItem = this.comment;
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.getClass();
                // The response is read only on success, and it must then be non-null.
                if (success) {
                    // The server's count wins; when "count" is absent or not a number, the count
                    // given at construction is used.
                    int newCount = response.optInt("count", count);
                    mainActivity.replyTarget.comments = newCount;
                    JSONObject newComment = response.optJSONObject("new_comment");
                    if (newComment != null) {
                        // Each optString falls back to the current value when its key is absent,
                        // so a partial new_comment keeps the local id or reply target.
                        commentItem.id = newComment.optString("id", commentItem.id);
                        commentItem.replyTo = newComment.optString("reply_to", commentItem.replyTo);
                    }

                    // The count field is written on the calling thread; only the view refresh is
                    // posted through runOnUiThread.
                    mainActivity.runOnUiThread(new MainTask(mainActivity, newCount, 1));
                } else {
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 21));
                }
                return;
            default:
                AppCompatActivity activity2 = this.activity;
                int count2 = this.count;
                CommentItem commentItem2 = this.comment;
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) activity2;
                videoFeedActivity.getClass();
                if (success) {
                    int newCount2 = response.optInt("count", count2);
                    videoFeedActivity.currentComment.comments = newCount2;
                    JSONObject newComment2 = response.optJSONObject("new_comment");
                    if (newComment2 != null) {
                        commentItem2.id = newComment2.optString("id", commentItem2.id);
                        commentItem2.replyTo = newComment2.optString("reply_to", commentItem2.replyTo);
                    }

                    videoFeedActivity.runOnUiThread(new FeedScrollTask(videoFeedActivity, newCount2, 0));
                } else {
                    videoFeedActivity.runOnUiThread(new VideoFeedTask(videoFeedActivity, 13));
                }
        }
    }
}
