/*
 * Runs one of three steps chosen by kind. Kinds 0 and 1 refresh a video row's favourite or like
 * count and its icon tint. Kind 2 sends a review vote on a proposal and posts the outcome to the
 * UI thread. The row updates change nothing if the holder's path no longer equals the item's url.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.ReviewApi;

public final class VoteRunnable implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    public final Object owner;
    public final Object value;
    /**
     * For kinds 0 and 1, count is the new total shown on the row. For kind 2, it is passed on
     * unchanged to VoteResultTask.
     */
    public final int count;
    public final boolean flag;

    public VoteRunnable(ReviewActivity activity, ReviewApi.Proposal proposal, boolean flag, int count) {
        this.kind = 2;
        this.owner = activity;
        this.value = proposal;
        this.flag = flag;
        this.count = count;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        int count = this.count;
        int kind = this.kind;
        Object value = this.value;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                VideoFeedHolder videoFeedHolder = (VideoFeedHolder) owner;
                VideoItem videoItem = (VideoItem) value;
                // A holder that has been rebound to another video fails this check, so a late
                // result cannot overwrite that row's count.
                if (videoFeedHolder.path.equals(videoItem.url)) {
                    videoFeedHolder.favCount.setText(String.valueOf(count));
                    // flag true applies the active tint constant; flag false applies -1.
                    videoFeedHolder.favIcon.setColorFilter(flag ? -10929 : -1);
                    return;
                }
                return;
            case 1:
                VideoFeedHolder videoFeedHolder2 = (VideoFeedHolder) owner;
                VideoItem videoItem2 = (VideoItem) value;
                if (videoFeedHolder2.path.equals(videoItem2.url)) {
                    videoFeedHolder2.likeCount.setText(String.valueOf(count));
                    videoFeedHolder2.likeIcon.setColorFilter(flag ? -44462 : -1);
                    return;
                }
                return;
            default:
                ReviewActivity reviewActivity = (ReviewActivity) owner;
                ReviewApi.Proposal proposal = (ReviewApi.Proposal) value;
                reviewActivity.getClass();
                // ReviewApi.vote runs on the calling thread; only VoteResultTask is posted to the
                // UI thread.
                ReviewApi.VoteResult vote = ReviewApi.vote(reviewActivity, proposal.id, flag);
                reviewActivity.runOnUiThread(new VoteResultTask(reviewActivity, vote, flag, proposal, count));
                return;
        }
    }

    public VoteRunnable(VideoFeedHolder videoFeedHolder, VideoItem videoItem, int count, boolean flag, int kind) {
        this.kind = kind;
        this.owner = videoFeedHolder;
        this.value = videoItem;
        this.count = count;
        this.flag = flag;
    }
}
