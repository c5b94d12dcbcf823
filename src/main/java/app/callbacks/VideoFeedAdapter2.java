/*
 * Binds each entry of the video feed activity's playlist to a card holder, sizing the video frame
 * and placing the info bar, score panel, action bar, device text and speed tip around it. Binding
 * also loads the cover and author avatar through caches, sets counts and like and favourite tints,
 * and attaches listeners for author, description, votes, comments and follow. It then asks the
 * holder to prepare its video. Recycling ends any speed boost and animation, saves the playback
 * position of a prepared video, stops playback and resets the cover for reuse.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.impl.c_2;

import app.core.LayoutIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.VideoFeedActivity;
import com.ralvetix.landelor.util.CoverFetcher;
import com.ralvetix.landelor.util.Downloads;

import java.util.Locale;

/**
 * 视频 Feed 列表的 adapter，绑定完成后由 ViewHolder 准备播放。
 */
public final class VideoFeedAdapter2 extends androidx.recyclerview.widget.RecyclerView.Adapter<VideoItemHolder> {

    public final VideoFeedActivity activity;

    public VideoFeedAdapter2(VideoFeedActivity activity) {
        this.activity = activity;
    }

    @Override public int getItemCount() { return activity.playlist.size(); }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int vt) {
        // Inflated without attaching, since the RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_feed_video, parent, false);
        return new VideoItemHolder(this, v);
    }

    @Override
    public void onBindViewHolder(VideoItemHolder h, int pos) {

        // 位置越界时不绑定
        if (pos < 0 || pos >= activity.playlist.size()) {
            return;
        }

        final VideoItem item = activity.playlist.get(pos);
        // The card spans the screen width with a height of three quarters of that width, centred
        // in its frame; for example, width 1080 gives a 1080 by 810 card.
        int cardH = (int) (activity.screenWidth * 0.75f);
        android.widget.FrameLayout.LayoutParams cardLp = new android.widget.FrameLayout.LayoutParams(
                activity.screenWidth, cardH);
        cardLp.gravity = Gravity.CENTER;
        h.cropFrame.setLayoutParams(cardLp);
        // Before the list is laid out its height is 0, so the screen height is used instead for
        // all the offsets below.
        int recyclerH = activity.feedList.getHeight();
        if (recyclerH <= 0) recyclerH = activity.screenHeight;
        // Top edge of the centred card inside the list; for example, height 2000 with card height
        // 810 gives (2000 − 810) / 2 = 595.
        int cardTop = (recyclerH - cardH) / 2;
        // Eight density-independent pixels in pixels, used as the gap between the card and each
        // panel around it; at density 2.625 this is 21.
        int eightDp = (int) (8 * activity.getResources().getDisplayMetrics().density);

        h.videoUrl = item.url;
        h.videoItem = item;

        if (h.cover != null) {
            if (h.cover != null) {
                h.cover.setAlpha(1f);
                h.cover.setVisibility(View.VISIBLE);
            }
            CoverFetcher.load(h.cover, item.cover, item.url, item.id);
        }
        // A missing author becomes the empty string. A non-empty nickname replaces it for display
        // only, and an empty result shows as 匿名 (anonymous), while authorId stays the raw author
        // for tags, listeners and caches.
        String authorId = item.author != null ? item.author : "";
        String displayAuthor = authorId;
        if (item.nickname != null && !item.nickname.isEmpty()) displayAuthor = item.nickname;
        h.authorName.setText(displayAuthor.isEmpty() ? "匿名" : displayAuthor);
        // 作者头像：优先用条目自带的地址，否则用记住的或已知的地址
        CircleImageView avatarView = h.authorAvatar;
        if (avatarView != null) {
            // The first choice is the item's own avatar address, made absolute against the server
            // address. It is remembered for the author so later items without an avatar can reuse
            // it from the bitmap cache.
            String avatarUrl = CoverFetcher.absoluteUrl(item.avatar, AppUtils.getServerUrl(activity));
            if (!avatarUrl.isEmpty()) {
                avatarView.setTag(authorId);
                CoverFetcher.rememberAuthorAvatar(authorId, avatarUrl);
                Bitmap cached = CoverFetcher.cachedAvatar(avatarUrl);
                if (cached != null) {
                    avatarView.setImageBitmap(cached);
                } else {
                    Downloads.image(new AvatarLoader(activity, avatarUrl, avatarView, authorId));
                }
            } else if (!authorId.isEmpty()) {
                avatarView.setTag(authorId);
                String remembered = CoverFetcher.rememberedAuthorAvatar(authorId);
                Bitmap cached;
                if (remembered != null && !remembered.isEmpty() && (cached = CoverFetcher.cachedAvatar(remembered)) != null) {
                    avatarView.setImageBitmap(cached);
                } else {
                    String knownUrl;
                    synchronized (activity.avatarCache) {
                        knownUrl = (String) activity.avatarCache.get(authorId);
                    }
                    if (knownUrl == null || !knownUrl.isEmpty()) {
                        Downloads.image(new AvatarLoader(activity, knownUrl, authorId, avatarView));
                    }
                }
            }
        }
        // Avatar and name both open the author through UserLinkClickListener, told apart by the
        // last argument 0 or 1; the description uses 2.
        h.authorAvatar.setOnClickListener(new UserLinkClickListener(this, authorId, 0));
        h.authorName.setOnClickListener(new UserLinkClickListener(this, authorId, 1));
        if (h.desc != null) {
            if (item.desc != null && !item.desc.isEmpty()) {
                String descContent = item.desc;
                // 最多显示15个字符，超出部分用省略号
                String displayDesc = descContent.length() > 15
                        ? descContent.substring(0, 15) + "…"
                        : descContent;
                h.desc.setText(displayDesc);
                h.desc.setVisibility(View.VISIBLE);
                // The listener receives the full description, not the 15-character display
                // version; for example, a 20-character text shows its first 15 characters plus an
                // ellipsis.
                h.desc.setOnClickListener(new UserLinkClickListener(this, descContent, 2));
            } else {
                h.desc.setVisibility(View.GONE);
                // Clearing the listener keeps a reused holder from keeping the previous item's
                // description click.
                h.desc.setOnClickListener(null);
            }
        }
        // ── 信息栏放在视频区上方，结算区贴视频区下方左侧 ──
        h.infoBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measured with no constraints so its natural height is known before the layout pass
        // places it.
        int infoBarH = h.infoBar.getMeasuredHeight();
        android.widget.FrameLayout.LayoutParams infoLp = (android.widget.FrameLayout.LayoutParams) h.infoBar.getLayoutParams();
        // Puts the info bar one gap above the card, clamped at 0; for example, 595 − 100 − 21 =
        // 474 for a 100-pixel bar.
        infoLp.topMargin = Math.max(0, cardTop - infoBarH - eightDp);
        h.infoBar.setLayoutParams(infoLp);

        android.widget.FrameLayout.LayoutParams settleLp = (android.widget.FrameLayout.LayoutParams) h.settlePanel.getLayoutParams();
        settleLp.gravity = Gravity.BOTTOM | Gravity.START;
        // Distance from the card's bottom edge to the list's bottom, less one gap; for example,
        // 2000 − 810 − 595 − 21 = 574. The score panel and the action bar both use it as their
        // bottom margin, so they line up just below the card.
        int actionBarTop = recyclerH - cardH - cardTop - eightDp; // 卡片下方到屏幕底部的距离
        settleLp.bottomMargin = Math.max(0, actionBarTop);
        h.settlePanel.setLayoutParams(settleLp);
        // ── 显示结算，没有成绩则隐藏 ──
        if (item.score <= 0) {
            h.settlePanel.setVisibility(View.GONE);
        } else {
            h.settlePanel.setVisibility(View.VISIBLE);
            String grade = "";
            // A non-empty rating string is used as given; otherwise the grade comes from accuracy
            // thresholds. Phi needs 99 or more with perfect equal to 0. For example, accuracy 95
            // gives A, and 99.5 with perfect 3 gives V.
            if (!item.rating.isEmpty()) {
                grade = item.rating;
            } else if (item.perfect == 0 && item.accuracy >= 99f) {
                grade = "Phi";
            } else if (item.accuracy >= 99f) {
                grade = "V";
            } else if (item.accuracy >= 97f) {
                grade = "S";
            } else if (item.accuracy >= 92f) {
                grade = "A";
            } else if (item.accuracy >= 85f) {
                grade = "B";
            } else if (item.accuracy >= 70f) {
                grade = "C";
            } else {
                grade = "D";
            }
            h.gradeText.setText(grade);
            int gradeColor;
            // A rating string other than the seven known grades falls through to the default
            // colour.
            switch (grade) {
                case "Phi":
                    gradeColor = 0xFFFFD700; // 金色
                    break;
                case "V":
                    gradeColor = 0xFFFF5252; // 红色
                    break;
                case "S":
                    gradeColor = 0xFFFFB300; // 琥珀色
                    break;
                case "A":
                    gradeColor = 0xFF66BB6A; // 绿色
                    break;
                case "B":
                    gradeColor = 0xFF42A5F5; // 蓝色
                    break;
                case "C":
                    gradeColor = 0xFFAB47BC; // 紫色
                    break;
                case "D":
                    gradeColor = 0xFF78909C; // 蓝灰色
                    break;
                default:
                    gradeColor = 0xFFB0BEC5; // 默认颜色
            }
            h.gradeText.setTextColor(gradeColor);
            h.scoreText.setText(String.format(Locale.US, "%d", item.score));
            // Locale.US keeps a dot as the decimal separator; for example, 98.5 shows as 98.50%.
            h.accText.setText(String.format(Locale.US, "%.2f%%", item.accuracy));
            h.comboText.setText("x" + item.combo);
        }

        // The action bar height is measured here because the speed tip is placed below it further
        // down.
        h.actionBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int actionBarH = h.actionBar.getMeasuredHeight();
        android.widget.FrameLayout.LayoutParams actionLp = (android.widget.FrameLayout.LayoutParams) h.actionBar.getLayoutParams();
        actionLp.gravity = Gravity.BOTTOM | Gravity.END;
        actionLp.bottomMargin = Math.max(0, actionBarTop);
        h.actionBar.setLayoutParams(actionLp);
        // ── 设备信息固定在视频区上方左侧 ──
        if (h.deviceText != null) {
            if (item.device != null && !item.device.isEmpty()) {
                h.deviceText.setText(item.device);
                h.deviceText.setVisibility(View.VISIBLE);
            } else {
                h.deviceText.setVisibility(View.GONE);
            }
            android.widget.FrameLayout.LayoutParams descLp = (android.widget.FrameLayout.LayoutParams) h.deviceText.getLayoutParams();
            descLp.gravity = Gravity.START | Gravity.TOP;
            h.deviceText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int descH = h.deviceText.getMeasuredHeight();
            // The device text uses the same rule as the info bar: one gap above the card, offset
            // by its own measured height.
            descLp.topMargin = Math.max(0, cardTop - descH - eightDp);
            descLp.bottomMargin = 0;
            h.deviceText.setLayoutParams(descLp);
        }

        // ── 速度提示贴在视频底边下方 ──
        if (h.boostTip != null) {
            h.boostTip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int boostH = h.boostTip.getMeasuredHeight();
            android.widget.FrameLayout.LayoutParams tipLp = (android.widget.FrameLayout.LayoutParams) h.boostTip.getLayoutParams();
            tipLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // The tip is placed below the card, after a gap, the action bar's height and another
            // gap, but never lower than one gap above the list's bottom. For example, 595 + 810 +
            // 21 + 120 + 21 = 1567, which is under the cap 2000 − 60 − 21 = 1919 and so is kept.
            int tipTop = cardTop + cardH + eightDp + actionBarH + eightDp;
            tipTop = Math.min(tipTop, recyclerH - boostH - eightDp);
            tipLp.topMargin = Math.max(0, tipTop);
            h.boostTip.setLayoutParams(tipLp);
        }

        // ── 数据计数文本与点赞、收藏状态 ──
        h.likeCount.setText(String.valueOf(item.likes));
        h.likeIcon.setColorFilter(item.likedByMe ? 0xFFFF5252 : 0xFFFFFFFF);
        h.commentCount.setText(String.valueOf(item.comments));
        h.favCount.setText(String.valueOf(item.collected));
        h.favIcon.setColorFilter(item.favorited ? 0xFFFFD54F : 0xFFFFFFFF);

        // ── 点赞 / 收藏 ──
        String token = AppUtils.getToken(activity);
        // A null or empty token counts as logged out. Both vote listeners carry this flag, with 0
        // selecting like and 1 selecting favourite.
        boolean loggedIn = token != null && !token.isEmpty();

        h.likeButton.setOnClickListener(new VoteClickListener(activity, item, h, item.id, token, loggedIn, 0));

        h.favButton.setOnClickListener(new VoteClickListener(activity, item, h, item.id, token, loggedIn, 1));

        // ── 评论按钮 ──
        h.commentButton.setOnClickListener(new ActionClickListener(14, activity, item));
        // ── 关注按钮 ──
        {
            final String targetUser = item.author != null ? item.author : "";
            // The follow button shows only for a non-empty author who is not the signed-in user;
            // otherwise it is hidden.
            if (!targetUser.isEmpty() && !targetUser.equals(AppUtils.getUsername(activity))) {
                h.followButton.setVisibility(View.VISIBLE);
                // Follow state is cached per author in the activity's static cache. Without an
                // entry, the button first shows not following, and a background thread is started
                // with the author, the token and a FormActionHandler built with 3.
                Boolean isFollowing = (Boolean) VideoFeedActivity.cache.get(targetUser);
                if (isFollowing != null) {
                    // 有缓存，直接设置UI
                    VideoFeedActivity.setFollowButtonState(h, isFollowing);
                } else {
                    // 无缓存，先显示未关注状态，刷新一次
                    VideoFeedActivity.setFollowButtonState(h, false);
                    String token2 = AppUtils.getToken(activity);
                    new Thread(new c_2(activity, targetUser, token2, new FormActionHandler(activity, targetUser, h, item, 3), 6)).start();
                }
                h.followButton.setOnClickListener(new ActionClickListener2(activity, targetUser, h, 6));
            } else {
                h.followButton.setVisibility(View.GONE);
            }
        }
        // ── 视频区域长按 ──
        h.cropFrame.setOnLongClickListener(
                new MediaLongClickListener(this, h, item, 1)
        );
        for (View v : new View[]{h.boostTip, h.settlePanel, h.deviceText})
            VideoFeedActivity.consumeLongClicks(activity, v);

        // Video preparation comes last, after every view, margin and listener has been set for
        // this item.
        h.prepareVideo();
    }

    @Override
    public void onViewRecycled(VideoItemHolder h) {
        // ── 回收前保存进度 ──
        h.cancelBoost();
        // An active boost is cleared and speed is set from boostSpeed, with 1.0 used when
        // boostSpeed is 0 or less.
        if (h.boostActive) {
            h.boostActive = false;
            h.speed = h.boostSpeed <= 0f ? 1.0f : h.boostSpeed;
        }
        if (h.animator != null) { h.animator.cancel(); h.animator = null; }
        if (h.boostIcon != null) { h.boostIcon.setAlpha(1f); }
        // The speed tip returns to its resting state: hidden, fully transparent and scaled to
        // 0.82.
        if (h.boostTip != null) {
            h.boostTip.animate().cancel();
            h.boostTip.setAlpha(0f);
            h.boostTip.setScaleX(0.82f);
            h.boostTip.setScaleY(0.82f);
            h.boostTip.setVisibility(View.GONE);
        }
        // Progress is saved only for a prepared video, with the third argument true when it was
        // paused. Player errors are swallowed so recycling always continues.
        if (h.prepared && h.video != null) {
            try {
                int pos = h.video.getCurrentPosition();
                boolean wasPlaying = h.video.isPlaying();
                AppUtils.saveFeedVideoProgress(h.videoUrl, pos, !wasPlaying);
            } catch (Exception ignored) {}
        }
        h.video.stopPlayback();
        // Resetting prepared, durationMs to -1 and isLongVideo makes the holder start fresh at its
        // next bind.
        h.prepared = false;
        h.durationMs = -1;
        h.isLongVideo = false;
        // 重置封面显示
        if (h.cover != null) {
            h.cover.setAlpha(1f);
            h.cover.setVisibility(View.VISIBLE);
        }
        // 如果当前卡片是播放中的那个，停止缓冲动画
        if (activity.currentHolder == h && activity.bufferingView != null) {
            activity.bufferingView.stopShimmer();
        }
        super.onViewRecycled(h);
    }
}
