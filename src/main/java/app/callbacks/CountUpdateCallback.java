/*
 * Handles the server's reply to a collect or like toggle: mode 0 reads the collect count and
 * favorited flag, and any other mode reads the like count and liked flag. The values are written
 * onto the VideoItem on the calling thread. A VoteRunnable carrying the same values and the mode
 * is then posted to the UI thread to refresh the holder. A failed request changes nothing.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.MainActivity;

import org.json.JSONObject;

/** Applies the collect or like state returned by the server to the item and refreshes its holder. */
 public final class CountUpdateCallback implements JsonResultCallback {
        /**
         * Fallback flag used when the response lacks the favorited or liked key.
         */
        public final boolean flagB;
        /**
         * Fallback count used when the response lacks the collected or likes key; for example,
         * countB 5 with no likes key leaves likes at 5.
         */
        public final int countB;
        public final VideoFeedHolder holder;
        public final VideoItem item;
        public final MainActivity activity;

        public final int mode;

        public CountUpdateCallback(MainActivity activity, int countB, boolean flagB, VideoItem item, VideoFeedHolder holder, int mode) {
            this.mode = mode;
            this.activity = activity;
            this.countB = countB;
            this.flagB = flagB;
            this.item = item;
            this.holder = holder;
        }

        @Override
        public final void onResult(boolean success, JSONObject response) {
            switch (this.mode) {
                case 0:
                    VideoFeedHolder videoFeedHolder = this.holder;
                    this.activity.getClass();
                    if (success) {
                        int collectCount = response.optInt("collected", this.countB);
                        boolean favorited = response.optBoolean("favorited", this.flagB);
                        this.item.collected = collectCount;
                        this.item.favorited = favorited;
                        this.activity.runOnUiThread(new VoteRunnable(videoFeedHolder, this.item, collectCount, favorited, 0));
                    }
                    break;
                default:
                    VideoFeedHolder videoFeedHolder2 = this.holder;
                    this.activity.getClass();
                    if (success) {
                        int likeCount = response.optInt("likes", this.countB);
                        boolean liked = response.optBoolean("liked", this.flagB);
                        this.item.likes = likeCount;
                        this.item.likedByMe = liked;
                        this.activity.runOnUiThread(new VoteRunnable(videoFeedHolder2, this.item, likeCount, liked, 1));
                    }
                    break;
            }
        }
    }
