/*
 * Dispatches main-screen clicks by kind. The default kind reads the clicked TextView's label and
 * opens settings, the volunteer list or local charts, or exits; any other label shows an
 * under-development toast. Numbered kinds switch tabs, close the drawer or comment sheet,
 * reschedule the refresh task, resume playback, pick or clear a comment image, cancel a reply, or
 * post a comment. The profile and messages tabs need a login: without one they set a pending flag
 * and start LoginActivity with request code 1001.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.ImagePickerActivity;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.VolunteerActivity;

/**
 * Click handler for the main screen: drawer, tabs, comments and playback.
 */
public final class MainClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;
    public final int kind;

    public MainClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            default:
                TextView tv = (TextView) v;
                String action = tv.getText().toString();
                // Matching uses contains on the visible label, so renaming a drawer entry changes
                // which branch it takes.
                if (action.contains("功能设置")) {
                    mainActivity.hideDrawer();
                    mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
                } else if (action.contains("志愿者名单")) {
                    mainActivity.hideDrawer();
                    mainActivity.startActivity(new Intent(mainActivity, VolunteerActivity.class));
                } else if (action.contains("本地谱面")) {
                    mainActivity.hideDrawer();
                    mainActivity.startActivity(new Intent(mainActivity, LocalChartActivity.class));
                } else if (action.contains("退出游戏")) {
                    mainActivity.hideDrawer();
                    // finishAffinity finishes this activity and the ones below it in the task.
                    mainActivity.finishAffinity();
                } else {
                    Toast.makeText(mainActivity, action.concat(" 功能开发中"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 15:
                if (!AppUtils.isLoggedIn(mainActivity)) {
                    mainActivity.pendingProfileOpen = true;
                    mainActivity.startActivityForResult((new Intent(mainActivity,
                            LoginActivity.class)), 1001);
                } else {
                    mainActivity.switchTab(3);
                }
                break;
            case 10:
                // Because the task is removed before it is posted again, repeated clicks within
                // 600 ms run refreshTask only once, 600 ms after the last click.
                mainActivity.splashHandler.removeCallbacks(mainActivity.refreshTask);
                mainActivity.splashHandler.postDelayed(mainActivity.refreshTask, 600L);
                break;
            case 1:
                mainActivity.hideCommentSheet();
                break;
            case 11:
                mainActivity.startActivity(new Intent(mainActivity, SearchActivity.class));
                break;
            case 12:
                mainActivity.runWhenLoggedIn(new MainActivityTask(mainActivity, 12));
                break;
            case 16:
                if (!AppUtils.isLoggedIn(mainActivity)) {
                    mainActivity.pendingMessagesOpen = true;
                    mainActivity.startActivityForResult(new Intent(mainActivity, LoginActivity.class), 1001);
                } else {
                    mainActivity.switchTab(2);
                }
                break;
            case 8:
                mainActivity.saveCurrentVideo();
                break;
            case 0:
                mainActivity.hideDrawer();
                break;
            case 14:
                mainActivity.switchTab(0);
                break;
            case 2:
                mainActivity.hideCommentSheet();
                break;
            case 13:
                mainActivity.switchTab(1);
                break;
            case 9:
                // Playback resumes only for a holder that is loaded and paused. The position is
                // saved right after start.
                if (mainActivity.playingHolder != null && mainActivity.playingHolder.loaded
                        && !mainActivity.playingHolder.videoView.isPlaying()) {
                    mainActivity.playingHolder.videoView.start();
                    AppUtils.saveVideoProgress(mainActivity.playingHolder.path,
                            mainActivity.playingHolder.videoView.getCurrentPosition(), false);
                    mainActivity.hidePauseOverlay();
                    mainActivity.dimSeekBar();
                }
                break;
            case 3:
                if (mainActivity.replyTarget != null) {
                    // Posting needs a reply target (the video whose comments are open) plus
                    // trimmed text or an image. When the text is blank, pendingImagePath is read
                    // with isEmpty, so it must not be null then.
                    String commentText = mainActivity.commentInput.getText().toString().trim();
                    String imagePath = mainActivity.pendingImagePath;
                    if (!commentText.isEmpty() || !imagePath.isEmpty()) {
                        if (!AppUtils.isLoggedIn(mainActivity)) {
                            // When not logged in, runWhenLoggedIn gets null, so nothing is posted
                            // and the input is left as typed.
                            mainActivity.runWhenLoggedIn(null);
                        } else {
                            String token = AppUtils.getToken(mainActivity);
                            String myUsername = AppUtils.getUsername(mainActivity);
                            final CommentItem newComment = new CommentItem();
                            // A missing or empty username shows as "我" on the local copy of the
                            // comment.
                            newComment.user = (myUsername == null || myUsername.isEmpty()) ? "我" : myUsername;
                            newComment.text = commentText;
                            newComment.image = imagePath;
                            newComment.time = System.currentTimeMillis();
                            final String replyToId = mainActivity.replyToId;
                            newComment.replyUser = mainActivity.replyToName;
                            newComment.replyTo = replyToId;
                            // Replies go directly below the comment they answer.
                            int me = 0;
                            if (!replyToId.isEmpty()) {
                                for (int i = 0; i < mainActivity.tempItems.size(); i++) {
                                    // Every tempItems entry must be a CommentItem.
                                    if (replyToId.equals(((CommentItem) mainActivity.tempItems.get(i)).id)) {
                                        me = i + 1;
                                        break;
                                    }
                                }
                            }
                            // The comment is shown and counted before the server call.
                            // CommentResponseHandler then gets the new count and item to deal with
                            // the result.
                            mainActivity.tempItems.add(me, newComment);
                            mainActivity.commentAdapter.notifyItemInserted(me);
                            mainActivity.commentList.scrollToPosition(me);
                            mainActivity.commentInput.setText("");
                            mainActivity.resetCommentImage();
                            // Reply state is cleared as in kind 4, so the next comment is
                            // top-level.
                            mainActivity.replyToId = "";
                            mainActivity.replyToName = "";
                            mainActivity.commentInput.setHint("说点什么…");
                            if (mainActivity.replyCancelButton != null) mainActivity.replyCancelButton.setVisibility(View.GONE);
                            VideoItem item = mainActivity.replyTarget;
                            item.comments++;
                            mainActivity.commentTitle.setText("评论 " + item.comments);
                            mainActivity.updateCommentCount(mainActivity.replyTarget);
                            final String vid = mainActivity.replyTarget.id;
                            CommentResponseHandler callback = new CommentResponseHandler(mainActivity, item.comments, newComment, 0);
                            // The video id, token, text, reply id and image path are read before
                            // the thread starts, so it is unaffected when the activity's reply
                            // state is reset.
                            new Thread(new CommentPoster(mainActivity, vid, token, commentText, replyToId, imagePath, callback)).start();
                        }
                    }
                }
                break;
            case 6:
                mainActivity.resetCommentImage();
                break;
            case 4:
                mainActivity.replyToId = "";
                mainActivity.replyToName = "";
                mainActivity.commentInput.setHint("说点什么…");
                if (mainActivity.replyCancelButton != null) mainActivity.replyCancelButton.setVisibility(View.GONE);
                break;
            case 5:
                if (!AppUtils.isLoggedIn(mainActivity)) {
                    mainActivity.runWhenLoggedIn(null);
                } else {
                    // Request code 1042 tags the image picker's result.
                    mainActivity.startActivityForResult(new Intent(mainActivity, ImagePickerActivity.class), 1042);
                }
                break;
            // Kind 7 has no action.
            case 7:
        }
    }
}
