/*
 * Long-press handler for video rows in two feeds. Kind 0 expects VideoFeedAdapter with
 * VideoFeedHolder and hands off to MainActivity.showVideoActions. Any other kind expects
 * VideoFeedAdapter2 with VideoItemHolder and builds an actions menu on the VideoFeedActivity.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class MediaLongClickListener implements View.OnLongClickListener {
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final VideoItem item;
    public final int kind;

    public MediaLongClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, VideoItem item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        final int kind = this.kind;
        final VideoItem item = this.item;
        final RecyclerView.ViewHolder holder = this.holder;
        final RecyclerView.Adapter adapter = this.adapter;
        switch (kind) {
            case 0: {
                VideoFeedAdapter adapter2 = (VideoFeedAdapter) adapter;
                VideoFeedHolder holder2 = (VideoFeedHolder) holder;
                adapter2.getClass();
                // A holder already flagged longPressed gets no menu, but the press is still
                // consumed.
                if (!holder2.longPressed) {
                    MainActivity.showVideoActions(item, holder2, adapter2.activity);
                }
                // Returning true consumes the long press in every path, so the view's ordinary
                // click does not fire after it.
                return true;
            }
            default: {
                VideoFeedAdapter2 adapter3 = (VideoFeedAdapter2) adapter;
                VideoItemHolder feedHolder = (VideoItemHolder) holder;
                adapter3.getClass();
                if (!feedHolder.touchPaused) {
                    VideoFeedActivity activity = adapter3.activity;
                    activity.getClass();
                    if (item != null) {
                        String title = item.title;
                        // The menu title falls back from title to desc to a fixed label; title ""
                        // with desc "clip" gives "clip".
                        String menuTitle = (title != null && !title.isEmpty()) ? item.title : item.desc;
                        if (menuTitle == null || menuTitle.isEmpty()) menuTitle = "作品操作";
                        PlaybackSpeedDialog menu = new PlaybackSpeedDialog(activity, menuTitle);
                        menu.addAction(new VideoFeedTask2(activity, item, 0), "保存至相册", -1);
                        // The speed row starts from the holder's current speed and reports changes
                        // through a MultiCallback of kind 9.
                        menu.addSpeedRow(feedHolder.speed, new MultiCallback(9, activity, feedHolder));
                        // Reviewers and the uploader may delete the video
                        if (AppUtils.isLoggedIn(activity)) {
                            boolean owner = AppUtils.isReviewer(activity);
                            if (!owner) {
                                String username = AppUtils.getUsername(activity);
                                // Ownership is a plain name match: user "ana" and author "ana"
                                // earns the delete action, while a null or empty username earns it
                                // only for reviewers.
                                owner = username != null && !username.isEmpty() && username.equals(item.author);
                            }
                            if (owner) menu.addAction(new VideoFeedTask2(activity, item, 1), "删除视频", -42406);
                        }
                        // If the dialog fails to show, the error is swallowed.
                        try { menu.dialog.show(); } catch (Exception ignored) {}
                    }
                }
                return true;
            }
        }
    }
}
