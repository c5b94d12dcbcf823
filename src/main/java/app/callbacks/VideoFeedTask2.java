/*
 * Runs one of two actions for a video in the feed. Kind 0 saves the video. Any other kind opens a
 * delete confirmation whose text depends on the viewer's role. The confirm button then runs
 * MultiCallback action 10 on the same video.
 */
package app.callbacks;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class VideoFeedTask2 implements Runnable {
    public final int kind;
    public final VideoFeedActivity activity;
    public final VideoItem video;

    public VideoFeedTask2(VideoFeedActivity videoFeedActivity, VideoItem videoItem, int kind) {
        this.kind = kind;
        this.activity = videoFeedActivity;
        this.video = videoItem;
    }

    public final void run() {
        VideoFeedActivity videoFeedActivity = this.activity;
        VideoItem videoItem = this.video;
        int i = this.kind;
        switch (i) {
            case 0:
                // The video reaches saveVideo through the pendingSaveVideo field rather than as an
                // argument, so it is assigned first.
                videoFeedActivity.pendingSaveVideo = videoItem;
                videoFeedActivity.saveVideo();
                return;
            default:
                boolean isReviewer = AppUtils.isReviewer(videoFeedActivity);
                String username = AppUtils.getUsername(videoFeedActivity);
                // Ownership is only checked for reviewers, so a non-reviewer deleting their own
                // video sees the generic confirmation.
                boolean isOwner = isReviewer
                        && username != null
                        && username.equals(videoItem.author);
                // There are three cases. A reviewer who owns the video gets the own-video warning.
                // Any other reviewer gets a note that deletion becomes a proposal needing two more
                // reviewers. Everyone else gets the plain confirmation.
                String message = isOwner
                        ? "确定删除你自己的视频吗？该操作不可撤销。"
                        : isReviewer
                        ? "将发起删除提案，需另外 2 名审核员同意后才会真正删除。"
                        : "确定删除这个视频吗？该操作不可撤销。";
                DialogBuilder dialog = new DialogBuilder(videoFeedActivity);
                dialog.title = "删除视频";
                dialog.message = message;
                dialog.negativeText = "取消";
                // A null negative style leaves cancel with no action beyond closing the dialog.
                dialog.negativeStyle = null;
                MultiCallback callback = new MultiCallback(10, videoFeedActivity, videoItem);
                dialog.positiveText = "确定";
                dialog.positiveStyle = callback;
                dialog.show();
                return;
        }
    }
}
