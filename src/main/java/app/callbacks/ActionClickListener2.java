/*
 * Handles clicks on many screens with one listener, picking the action from the mode given at
 * construction and casting the three Object arguments to the types that mode expects. Modes 0, 5
 * and 6 send follow requests through AppUtils.followUser with a JsonResponseCallback. Modes 3 and
 * default send comment likes through AppUtils.likeComment. Modes 2 and 7 only record a reply
 * target, mode 1 defers to runWhenLoggedIn, and mode 4 starts an upload thread. Any mode outside
 * 0–7 takes the default branch.
 */
package app.callbacks;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.FollowersActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * The three Object fields are mode-specific arguments; if their types do not match the mode,
     * the cast in onClick throws ClassCastException when the view is clicked.
     */
    public final Object first;
    public final int mode;
    public final Object second;
    public final Object third;

    public ActionClickListener2(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onClick(View view) {
        final int mode = this.mode;
        final Object first = this.first;
        final Object second = this.second;
        final Object third = this.third;

        switch (mode) {
            case 0:
                FollowersAdapter followersAdapter = (FollowersAdapter) first;
                AccountInfo accountInfo = (AccountInfo) second;
                VideoViewHolder videoViewHolder = (VideoViewHolder) third;
                final FollowersActivity followersActivity = followersAdapter.activity;
                final String followersToken = AppUtils.getToken(followersActivity);
                // Without a non-empty token the click does nothing, and this branch shows no login
                // prompt.
                if (followersToken != null && !followersToken.isEmpty()) {
                    // The requested state is the inverse of accountInfo.selected; for example,
                    // selected true sends follow false.
                    boolean follow = !accountInfo.selected;
                    AppUtils.followUser(followersActivity, accountInfo.title, followersToken,
                            new JsonResponseCallback(followersAdapter, accountInfo, follow, videoViewHolder, 0));
                }
                break;
            case 1:
                final MainActivity mainActivity = (MainActivity) first;
                final String value = (String) second;
                final VideoFeedHolder dragTouchHolder = (VideoFeedHolder) third;
                // The action is wrapped with tag 14 and handed to runWhenLoggedIn, which decides
                // whether and when it runs.
                mainActivity.runWhenLoggedIn(new androidx.room.e_2(mainActivity, value, dragTouchHolder, 14));
                break;
            case 2:
                CommentAdapter2 commentAdapter2 = (CommentAdapter2) first;
                final CommentItem commentItem = (CommentItem) second;
                final String replyName = (String) third;
                String commentId = commentItem.id;

                MainActivity replyActivity = commentAdapter2.activity;
                // Only stores the reply target on the activity; nothing is sent to the server
                // here.
                replyActivity.setReplyTarget(commentId, replyName);
                break;
            case 3:
                CommentAdapter2 likeAdapter = (CommentAdapter2) first;
                final CommentItem likedItem = (CommentItem) second;
                final CommentViewHolder likeHolder = (CommentViewHolder) third;
                likeAdapter.getClass();
                // Comments with an empty id are ignored.
                if (!likedItem.id.isEmpty()) {
                    final MainActivity likeActivity = likeAdapter.activity;
                    if (!AppUtils.isLoggedIn(likeActivity)) {
                        // Passes no action, so the like is not handed over to run after login.
                        likeActivity.runWhenLoggedIn(null);
                    } else {
                        final String likeToken = AppUtils.getToken(likeActivity);
                        // The request carries the activity's current replyTarget id alongside the
                        // liked comment id, so replyTarget must be non-null at this point.
                        String targetId = likeActivity.replyTarget.id;
                        final String likedId = likedItem.id;
                        AppUtils.likeComment(likeActivity, targetId, likedId, likeToken,
                                new androidx.transition.a_2(likeAdapter, likedItem, likeHolder, 2));
                    }
                }
                break;
            case 4:
                final PublishActivity publishActivity = (PublishActivity) first;
                final EditText editText = (EditText) second;
                final EditText songInput = (EditText) third;
                // Without a chosen video the click is ignored and the button stays enabled.
                if (publishActivity.videoPath != null) {
                    final String caption = editText.getText().toString().trim();
                    String songText = songInput.getText().toString().trim();
                    // Blank song input falls back to songName; for example, "  " trims to empty
                    // and uses publishActivity.songName.
                    final String songTitle = songText.isEmpty() ? publishActivity.songName : songText;
                    Toast.makeText(publishActivity, "上传中…", Toast.LENGTH_SHORT).show();
                    // The view is disabled before the thread starts so that a second tap cannot
                    // start another upload; BackgroundTask receives the view, so any re-enabling
                    // is left to it.
                    view.setEnabled(false);
                    final String username = AppUtils.getUsername(publishActivity);
                    final String publishToken = AppUtils.getToken(publishActivity);
                    // Caption, song, username and token are all read on the UI thread before the
                    // upload work moves to a new thread.
                    new Thread(new BackgroundTask(publishActivity, view, songTitle, caption, username, publishToken)).start();
                }
                break;
            case 5:
                final SearchResultAdapter searchResultAdapter = (SearchResultAdapter) first;
                final ProfileDraft profileDraft = (ProfileDraft) second;
                final GridViewHolder2 gridViewHolder2 = (GridViewHolder2) third;
                final SearchActivity searchActivity = searchResultAdapter.activity;
                final String searchToken = AppUtils.getToken(searchActivity);
                if (searchToken != null && !searchToken.isEmpty()) {
                    // Works like mode 0, but sends the inverse of profileDraft.isPublic and uses
                    // callback tag 2.
                    boolean follow = !profileDraft.isPublic;
                    AppUtils.followUser(searchActivity, profileDraft.name, searchToken,
                            new JsonResponseCallback(searchResultAdapter, profileDraft, follow, gridViewHolder2, 2));
                }
                break;
            case 6:
                final VideoFeedActivity videoFeedActivity = (VideoFeedActivity) first;
                final String targetUser = (String) second;
                final VideoItemHolder videoItemHolder = (VideoItemHolder) third;
                // A logged-out user sees a dialog instead of a request; its positive button runs
                // VideoFeedCallbacks tag 2, and its negative button has no action.
                if (!AppUtils.isLoggedIn(videoFeedActivity)) {
                    DialogBuilder builder = new DialogBuilder(videoFeedActivity);
                    builder.message = "请先登录账号，才能关注他人。";
                    builder.title = "需要登录";
                    builder.positiveText = "去登录";
                    builder.positiveStyle = new VideoFeedCallbacks(videoFeedActivity, 2);
                    builder.negativeText = "取消";
                    builder.negativeStyle = null;
                    builder.show();
                } else {
                    // Users missing from cache count as not followed. The current state,
                    // not its inverse, is passed to the callback.
                    boolean following = ((Boolean) VideoFeedActivity.cache.getOrDefault(targetUser, false)).booleanValue();
                    // Login was confirmed above, so the token is fetched inline and passed
                    // directly.
                    AppUtils.followUser(videoFeedActivity, targetUser, AppUtils.getToken(videoFeedActivity),
                            new JsonResponseCallback(videoFeedActivity, following, targetUser, videoItemHolder, 3));
                }
                break;
            case 7:
                CommentAdapter videoCommentAdapter = (CommentAdapter) first;
                final CommentItem replyItem = (CommentItem) second;
                final String videoReplyName = (String) third;
                String replyCommentId = replyItem.id;
                VideoFeedActivity videoActivity = videoCommentAdapter.activity;
                // Only records the reply target on the video feed activity.
                videoActivity.replyTo(replyCommentId, videoReplyName);
                break;
            default:
                // Reached by mode 8 and by any other unlisted mode value.
                CommentAdapter feedCommentAdapter = (CommentAdapter) first;
                final CommentItem feedItem = (CommentItem) second;
                final CommentHolder commentHolder = (CommentHolder) third;
                feedCommentAdapter.getClass();
                // Like case 3, but logged-out users get showLoginDialog, and the id of
                // currentComment is sent.
                if (!feedItem.id.isEmpty()) {
                    final VideoFeedActivity feedActivity = feedCommentAdapter.activity;
                    if (!AppUtils.isLoggedIn(feedActivity)) {
                        feedActivity.showLoginDialog();
                    } else {
                        final String feedToken = AppUtils.getToken(feedActivity);
                        AppUtils.likeComment(feedActivity, feedActivity.currentComment.id, feedItem.id, feedToken,
                                new androidx.transition.a_2(feedCommentAdapter, feedItem, commentHolder, 6));
                    }
                }
                break;
        }
    }
}
