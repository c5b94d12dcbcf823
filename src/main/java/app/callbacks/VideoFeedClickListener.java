/*
 * Performs one click action on the video feed screen, chosen by mode, mostly by calling into
 * VideoFeedActivity and changing its shared state. Mode 2 resumes the current video, modes 3 and 4
 * both hide the comment sheet, mode 5 posts a comment and mode 6 clears the reply target. Posting
 * inserts the comment locally, resets the reply state and input, and bumps the video's comment
 * count. Only then is the comment sent to the server on a new thread.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.SearchActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

/**
 * Click handler for the video feed screen; the mode selects the action
 * (back, search, resume, close comments, send comment, cancel reply, save).
 */
 public final class VideoFeedClickListener implements View.OnClickListener {
        public final int mode;
        public final VideoFeedActivity activity;

        /**
         * @param mode which click action this instance performs (0..8)
         * @param activity the host activity
         */
        public VideoFeedClickListener(VideoFeedActivity activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            switch (this.mode) {
                case 0:
                    this.activity.finish();
                    break;
                case 1:
                    this.activity.startActivity(new Intent(this.activity, SearchActivity.class));
                    break;
                case 2:
                    VideoFeedActivity videoFeedActivity = this.activity;
                    VideoItemHolder videoItemHolder = videoFeedActivity.currentHolder;
                    // Resumes only when there is a current holder whose video is prepared and
                    // paused; otherwise the click does nothing.
                    if (videoItemHolder != null && videoItemHolder.prepared && !videoItemHolder.video.isPlaying()) {
                        videoFeedActivity.currentHolder.video.start();
                        videoFeedActivity.currentHolder.fadeCover();
                        VideoItemHolder videoItemHolder2 = videoFeedActivity.currentHolder;
                        // Records the position at the moment playback resumes, keyed by the video
                        // URL.
                        AppUtils.saveFeedVideoProgress(videoItemHolder2.videoUrl, videoItemHolder2.video.getCurrentPosition(), false);
                        videoFeedActivity.hidePauseOverlay();
                        videoFeedActivity.dimSeekBar();
                    }
                    break;
                case 3:
                    this.activity.hideCommentSheet();
                    break;
                case 4:
                    this.activity.hideCommentSheet();
                    break;
                case 5:
                    VideoFeedActivity feedActivity = this.activity;
                    // currentComment is the video whose comments are open; without one, or with
                    // empty trimmed text, the click does nothing.
                    if (feedActivity.currentComment != null) {
                        String text = feedActivity.commentInput.getText().toString().trim();
                        if (!text.isEmpty()) {
                            if (!AppUtils.isLoggedIn(feedActivity)) {
                                // Logged-out users get the login dialog, and the typed text stays
                                // in the input.
                                feedActivity.showLoginDialog();
                            } else {
                                String token = AppUtils.getToken(feedActivity);
                                String userName = AppUtils.getUsername(feedActivity);
                                CommentItem commentItem = new CommentItem();
                                if (userName == null || userName.isEmpty()) {
                                    // Fallback display name "我" ("me") when no username is stored.
                                    userName = "我";
                                }
                                commentItem.user = userName;
                                commentItem.text = text;
                                commentItem.time = System.currentTimeMillis();
                                String replyToId = feedActivity.replyToId;
                                commentItem.replyUser = feedActivity.replyToName;
                                commentItem.replyTo = replyToId;
                                // A reply goes right below the comment it answers
                                int position = 0;
                                // replyToId must be non-null; it is reset to "" rather than null.
                                // For example, comment ids [a, b, c] and a reply to b give
                                // position 2, between b and c; an empty or unknown target gives
                                // position 0, the top of the list.
                                if (!replyToId.isEmpty()) {
                                    int index = 0;
                                    while (true) {
                                        if (index >= feedActivity.comments.size()) {
                                            break;
                                        }
                                        if (replyToId.equals(((CommentItem) feedActivity.comments.get(index)).id)) {
                                            position = index + 1;
                                            break;
                                        }
                                        index++;
                                    }
                                }
                                // The comment is shown locally before the server answers;
                                // notifyItemInserted at the same index keeps the adapter in step
                                // with the list.
                                feedActivity.comments.add(position, commentItem);
                                feedActivity.commentAdapter.notifyItemInserted(position);
                                feedActivity.commentList.scrollToPosition(position);
                                // Clearing the reply state here makes the next comment top-level
                                // unless a new reply is picked.
                                feedActivity.commentInput.setText("");
                                feedActivity.replyToId = "";
                                feedActivity.replyToName = "";
                                feedActivity.commentInput.setHint("说点什么…");
                                // "input_method" is the INPUT_METHOD_SERVICE name; hiding the
                                // keyboard needs the input's window token.
                                InputMethodManager inputMethodManager = (InputMethodManager) feedActivity.getSystemService("input_method");
                                if (inputMethodManager != null) {
                                    inputMethodManager.hideSoftInputFromWindow(feedActivity.commentInput.getWindowToken(), 0);
                                }
                                View cancelButton = feedActivity.replyCancelButton;
                                if (cancelButton != null) {
                                    cancelButton.setVisibility(View.GONE);
                                }
                                VideoItem videoItem = feedActivity.currentComment;
                                // The count is bumped locally, e.g. 7 becomes 8 and the title
                                // reads "评论 8"; the same count and the new item go to
                                // CommentResponseHandler mode 1.
                                int commentCount = videoItem.comments + 1;
                                videoItem.comments = commentCount;
                                feedActivity.commentTitle.setText("评论 " + commentCount);
                                feedActivity.updateCommentCount(feedActivity.currentComment);
                                String videoId = feedActivity.currentComment.id;
                                // The post runs on a new thread with the video id, token, text and
                                // reply id as they were at click time.
                                new Thread(new CommentPoster(feedActivity, videoId, token, text, replyToId, "", new CommentResponseHandler(feedActivity, commentCount, commentItem, 1))).start();
                            }
                        }
                    }
                    break;
                case 6:
                    // Same reset as after sending, without posting anything.
                    this.activity.replyToId = "";
                    this.activity.replyToName = "";
                    this.activity.commentInput.setHint("说点什么…");
                    View replyCancel = this.activity.replyCancelButton;
                    if (replyCancel != null) {
                        replyCancel.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    // Mode 7 performs no action.
                    this.activity.getClass();
                    break;
                default:
                    // Reached for mode 8 and any other unlisted value.
                    this.activity.saveVideo();
                    break;
            }
        }
    }
