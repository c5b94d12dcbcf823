/*
 * Applies the server's reply to a like (mode 0) or favourite (any other mode) action on one
 * VideoItem. On success it reads the count and state from the JSON, using defaultCount and
 * defaultFlag when a key is missing. It writes them into the item and posts a LikeCountUpdater for
 * the holder to the UI thread, passing 0 for likes and 1 for favourites. On failure nothing
 * changes.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.VideoFeedActivity;

import org.json.JSONObject;

/** Namespaced inner of {@link com.ralvetix.landelor.ui.VideoFeedActivity}. */
public final class VideoFeedCallback implements JsonResultCallback {
    public final int mode;
    public final VideoFeedActivity activity;
    public final int defaultCount;
    public final boolean defaultFlag;
    public final VideoItem item;
    public final VideoItemHolder listener;

    public VideoFeedCallback(VideoFeedActivity activity, int defaultCount, boolean defaultFlag, VideoItem item, VideoItemHolder listener, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.defaultCount = defaultCount;
        this.defaultFlag = defaultFlag;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void onResult(boolean success, JSONObject resp) {
        int mode = this.mode;
        VideoItem item = this.item;
        boolean defaultFlag = this.defaultFlag;
        int defaultCount = this.defaultCount;
        VideoFeedActivity activity = this.activity;
        switch (mode) {
            case 0: {
                VideoItemHolder listener = this.listener;
                activity.getClass();
                // resp is only read when success is true.
                if (success) {
                    // the server's like count and state replace the item's
                    int n = resp.optInt("likes", defaultCount);
                    boolean liked = resp.optBoolean("liked", defaultFlag);
                    item.likes = n;
                    item.likedByMe = liked;
                    activity.runOnUiThread(new LikeCountUpdater(listener, item, n, liked, 0));
                }
                break;
            }
            default: {
                VideoItemHolder listener = this.listener;
                activity.getClass();
                // the server's favourite count and state replace the item's
                if (success) {
                    // Uses the keys "collected" and "favorited", filling item.collected and
                    // item.favorited.
                    int n = resp.optInt("collected", defaultCount);
                    boolean favorited = resp.optBoolean("favorited", defaultFlag);
                    item.collected = n;
                    item.favorited = favorited;
                    activity.runOnUiThread(new LikeCountUpdater(listener, item, n, favorited, 1));
                }
                break;
            }
        }
    }
}
