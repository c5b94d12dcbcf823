/*
 * Keeps the main feed's playing item in step with scrolling while the activity is not in grid
 * mode. During scrolling it plays the visible row whose centre is nearest the list's vertical
 * centre. When scrolling stops, it asks the activity to play the centred item.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.MainActivity;

public final class MainScrollListener extends androidx.recyclerview.widget.RecyclerView.OnScrollListener {

    public final MainActivity activity;


    public MainScrollListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(
            androidx.recyclerview.widget.RecyclerView rv, int state) {
        if (activity.gridMode) return;
        if (state == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE)
            activity.playCenteredItem();
    }

    @Override
    public void onScrolled(
            androidx.recyclerview.widget.RecyclerView rv, int dx, int dy) {
        // 网格模式下不跟随滚动切换播放项
        if (activity.gridMode) {
            return;
        }
        if (activity.feedList == null || activity.feedAdapter == null) return;
        // Before the list has a height, the centre is 0 and the search is skipped.
        int centerY = activity.feedList.getHeight() / 2;
        if (centerY <= 0) return;

        int nearestPos = -1;
        int minDist = Integer.MAX_VALUE;
        for (int i = 0; i < activity.feedList.getChildCount(); i++) {
            View child = activity.feedList.getChildAt(i);
            int top = child.getTop();
            int mid = top + child.getHeight() / 2;
            int dist = Math.abs(mid - centerY);
            if (dist < minDist) {
                minDist = dist;
                nearestPos = activity.feedList.getChildAdapterPosition(child);
            }
        }
        // Plays only when a row was found, it differs from the playing one, and its centre lies
        // within half the list height. For example, with height 1000 the centre is 500, so a row
        // centred at 1400 has distance 900 and is ignored. The nearestPos >= 0 check also drops
        // children whose adapter position is RecyclerView.NO_POSITION.
        if (nearestPos >= 0 && nearestPos != activity.playingIndex
                && minDist < activity.feedList.getHeight() / 2) {
            activity.playAt(nearestPos);
        }
    }
}
