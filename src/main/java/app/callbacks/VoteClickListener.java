/*
 * Toggles like or favorite optimistically: the item's flag and count change and the views update
 * before the request is made. VideoFeedCallback receives the new count and state, plus mode 0 or 1
 * to match the action. id, key and flag pass through unchanged from construction.
 */
package app.callbacks;

import android.view.View;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.ui.VideoFeedActivity;

/** 视频 Feed 点赞（mode 0）/收藏（其他 mode）图标点击：先更新界面，再调 AppUtils.likeVideo/favoriteVideo，结果交给 VideoFeedCallback。 */
public final class VoteClickListener implements View.OnClickListener {
        public final int mode;
        public final VideoFeedActivity activity;
        public final VideoItem item;
        public final VideoItemHolder holder;
        public final String id;
        public final String key;
        public final boolean flag;

        public VoteClickListener(VideoFeedActivity activity, VideoItem item, VideoItemHolder holder, String id, String key, boolean flag, int mode) {
            this.mode = mode;
            this.activity = activity;
            this.item = item;
            this.holder = holder;
            this.id = id;
            this.key = key;
            this.flag = flag;
        }

        @Override
        public final void onClick(View v) {
            if (mode == 0) {
                // 点赞
                if (!AppUtils.isLoggedIn(activity)) {
                    // Returns before any state change, so a logged-out tap leaves the counts and
                    // icons as they were.
                    activity.showLoginDialog();
                    return;
                } else {
                    boolean nowLiked = !item.likedByMe;
                    // The count moves by one toward the new state and is clamped at zero. Unliking
                    // 3 gives 2, and unliking with likes at 0 gives 0, not -1.
                    int LikeCount = Math.max(0, item.likes + (nowLiked ? 1 : -1));
                    item.likedByMe = nowLiked;
                    item.likes = LikeCount;
                    // Text and tint change before the request, so the screen shows the new state
                    // at once. The tint switches between two ARGB values.
                    holder.likeCount.setText(String.valueOf(LikeCount));
                    holder.likeIcon.setColorFilter(nowLiked ? 0xFFFF5252 : 0xFFFFFFFF);
                    // Mode 0 marks this as a like result for VideoFeedCallback.
                    AppUtils.likeVideo(activity, id, key, flag, new VideoFeedCallback(activity, LikeCount, nowLiked, item, holder, 0));
                }

            } else {
                // 收藏
                if (!AppUtils.isLoggedIn(activity)) {
                    activity.showLoginDialog();
                    return;
                } else {
                    boolean liked = !item.favorited;
                    // The same clamp applies to collected: unfavoriting 5 gives 4, and 0 stays 0.
                    int LikeCount = Math.max(0, item.collected + (liked ? 1 : -1));
                    item.favorited = liked;
                    item.collected = LikeCount;
                    holder.favCount.setText(String.valueOf(LikeCount));
                    holder.favIcon.setColorFilter(liked ? 0xFFFFD54F : 0xFFFFFFFF);
                    // Mode 1 marks this as a favorite result, so the callback works with the
                    // favorite fields.
                    AppUtils.favoriteVideo(activity, id, key, flag, new VideoFeedCallback(activity, LikeCount, liked, item, holder, 1));
                }
            }
        }

    }
