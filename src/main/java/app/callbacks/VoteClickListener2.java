/*
 * Toggles a like (mode 0) or a favorite (any other mode) on a feed item when its button is
 * clicked. A signed-out user is handed to MainActivity.runWhenLoggedIn with a null argument, and
 * the item is left unchanged. Otherwise the item and its holder are updated at once, with the new
 * count displayed and the icon tinted. Only after that is the server call made through AppUtils,
 * which receives a CountUpdateCallback carrying the new count and state.
 */
package app.callbacks;

import android.view.View;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.MainActivity;

        public final class VoteClickListener2 implements View.OnClickListener {
            public final VideoItem item;
            public final VideoFeedHolder holder;
            public final String targetId;
            public final String ownerId;
            /**
             * Passed unchanged to AppUtils along with targetId and ownerId.
             */
            public final boolean isVideo;
            public final MainActivity activity;
            public final int mode;

            public VoteClickListener2(MainActivity activity, VideoItem item, VideoFeedHolder holder, String targetId, String ownerId, boolean isVideo, int mode) {
                this.mode = mode;
                this.activity = activity;
                this.item = item;
                this.holder = holder;
                this.targetId = targetId;
                this.ownerId = ownerId;
                this.isVideo = isVideo;
            }

            @Override
            public final void onClick(View v) {
                VideoFeedHolder holder;
                String targetId;
                String ownerId;
                boolean isVideo;
                switch (this.mode) {
                    case 0: {
                        VideoItem item = this.item;
                        MainActivity activity = this.activity;
                        holder = this.holder;
                        targetId = this.targetId;
                        ownerId = this.ownerId;
                        isVideo = this.isVideo;
                        if (!AppUtils.isLoggedIn(activity)) {
                            // Nothing on the item or the holder changes on this path.
                            activity.runWhenLoggedIn(null);
                        } else {
                            boolean newLiked = !item.likedByMe;
                            // The count moves by one in the direction of the new state and never
                            // goes below 0. For example, likes 0 with likedByMe true gives -1,
                            // which is clamped to 0.
                            int newCount = Math.max(0, item.likes + (newLiked ? 1 : -1));
                            item.likedByMe = newLiked;
                            item.likes = newCount;
                            holder.likeCount.setText(String.valueOf(newCount));
                            
                            // The icon is tinted with a highlight color when liked and with white,
                            // 0xFFFFFFFF, when not.
                            holder.likeIcon.setColorFilter(newLiked ? 0xFFFF5252 : 0xFFFFFFFF);
                            
                            // The callback gets mode 1 here and mode 0 in the favorite branch,
                            // along with the count and state just displayed, the item and the
                            // holder.
                            AppUtils.likeVideo(activity, targetId, ownerId, isVideo, new CountUpdateCallback(activity, newCount, newLiked, item, holder, 1));
                        }
                        break;
                    }
                    default: {
                        VideoItem item = this.item;
                        MainActivity activity = this.activity;
                        holder = this.holder;
                        targetId = this.targetId;
                        ownerId = this.ownerId;
                        isVideo = this.isVideo;
                        if (!AppUtils.isLoggedIn(activity)) {
                            activity.runWhenLoggedIn(null);
                        } else {
                            boolean newLiked = !item.favorited;
                            // Same clamped toggle as the like branch, applied to favorited and
                            // collected.
                            int newCount = Math.max(0, item.collected + (newLiked ? 1 : -1));
                            item.favorited = newLiked;
                            item.collected = newCount;
                            holder.favCount.setText(String.valueOf(newCount));
                            
                            holder.favIcon.setColorFilter(newLiked ? 0xFFFFD54F : 0xFFFFFFFF);
                            
                            AppUtils.favoriteVideo(activity, targetId, ownerId, isVideo, new CountUpdateCallback(activity, newCount, newLiked, item, holder, 0));
                        }
                        break;
                    }
                }
            }
        }
