/*
 * Keeps the video feed playing the item nearest the vertical middle of the list as the user
 * scrolls. During scrolling, it picks the child view whose center is closest to the list's
 * midpoint. It asks the activity to play that item when it differs from currentIndex. Once
 * scrolling comes to rest, it calls playCenteredItem.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class FeedScrollListener2 extends RecyclerView.OnScrollListener {
            public final VideoFeedActivity activity;

            public FeedScrollListener2(VideoFeedActivity activity) {
                this.activity = activity;
            }

            @Override
            public final void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoFeedActivity activity = this.activity;
                    activity.playCenteredItem();
                }
            }

            @Override
            public final void onScrolled(RecyclerView rv, int dx, int dy) {
                VideoFeedActivity activity = this.activity;
                // Half the list height is the midpoint in the list's own coordinates, the same
                // frame as child.getTop(). A height under 2 gives 0 and skips the search.
                int appScale = activity.feedList.getHeight() / 2;
                if (appScale > 0) {
                    // Find the child whose center is closest to the list's center.
                    int bestDist = Integer.MAX_VALUE;
                    int bestIdx = -1;
                    for (int i = 0; i < activity.feedList.getChildCount(); i++) {
                        View child = activity.feedList.getChildAt(i);
                        // For example, a list 1000 px tall has midpoint 500; a child with top 300
                        // and height 600 has center 600, so its distance is 100.
                        int childScale = child.getTop() + child.getHeight() / 2;
                        int dist = Math.abs(childScale - appScale);
                        if (dist < bestDist) {
                            bestDist = dist;
                            bestIdx = activity.feedList.getChildAdapterPosition(child);
                        }
                    }
                    // getChildAdapterPosition returns -1 for a child without an adapter position,
                    // and the bestIdx check rejects it. A best child more than half the height
                    // away is also ignored.
                    if (bestIdx >= 0 && bestIdx != activity.currentIndex && bestDist < activity.feedList.getHeight() / 2) {
                        activity.playItemAt(bestIdx);
                    }
                }
            }

        }
