/*
 * Updates the video feed's comment panel in one of three ways, picked by type. Case 0 uses
 * position as a count, and the other cases use it as a list index.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.VideoFeedActivity;

public final  class FeedScrollTask
implements Runnable {
	public final int type;
	public final VideoFeedActivity activity;
	public final int position;

	public FeedScrollTask(VideoFeedActivity activity, int position, int type) {
		this.type = type;
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		int type = this.type;
		int position = this.position;
		VideoFeedActivity activity = this.activity;
		switch (type) {
			case 0: {
				// The title becomes the label followed by the number, so position 12 shows the
				// label and then 12.
				activity.commentTitle.setText("评论 "+position);
				activity.updateCommentCount(activity.currentComment);
				return;
			}
			case 1: {
				androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = activity.commentList.getLayoutManager();
				// With a LinearLayoutManager an offset of 0 puts the row at the top; other
				// managers only bring it into view.
				if (layoutManager instanceof androidx.recyclerview.widget.LinearLayoutManager) {
					((androidx.recyclerview.widget.LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
				} else {
					activity.commentList.scrollToPosition(position);
				}
				activity.commentAdapter.notifyItemChanged(position);
				return;
			}
			default: {
				activity.jumpChannelId = null;
				activity.commentAdapter.notifyItemChanged(position);
				return;
			}
		}
	}
}
