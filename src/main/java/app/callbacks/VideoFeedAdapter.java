/*
 * Binds the activity's feedItems to rows of VideoFeedHolder inflated from item_feed_video. Each
 * bind sizes the cover to the screen width at 4:3 and centres it in the list's height. It places
 * the info bar and device text above the cover, the result panel and action bar below it, and the
 * boost tip below those. It then fills author, description, result, counts and follow state, wires
 * the listeners and calls loadVideo. onViewRecycled undoes per-row playback state, and the list is
 * read from the activity on every call.
 */
package app.callbacks;

import android.animation.Animator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.c_2;

import app.core.LayoutIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.BufferingShimmerView;
import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.MainActivity;

import java.util.List;
import java.util.Locale;

public final class VideoFeedAdapter extends RecyclerView.Adapter {
    /**
     * Source of feedItems, the screen and list sizes, playingHolder and shimmerView; every
     * callback reads these live.
     */
    public final MainActivity activity;

    public VideoFeedAdapter(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        List items = activity.feedItems;
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoFeedHolder vh = (VideoFeedHolder) holder;
        MainActivity activity = this.activity;
        List items = activity.feedItems;
        // A position outside the list leaves the holder showing whatever it had before.
        if (items != null && position >= 0 && position < items.size()) {
            VideoItem video = (VideoItem) activity.feedItems.get(position);
            int width = activity.screenWidth;
            // The cover is 4:3 landscape: a 1080 px width gives 810 px.
            int coverHeight = (int) (width * 0.75F);
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(width, coverHeight);
            params.gravity = Gravity.CENTER;
            vh.cropView.setLayoutParams(params);
            // The list reports 0 before its first layout, so the screen height is used instead.
            int height = activity.feedList.getHeight();
            if (height <= 0) {
                height = activity.screenHeight;
            }
            // Equal space above and below the cover: a 2000 px list and an 810 px cover give 595.
            int verticalInset = (height - coverHeight) / 2;
            // 8 dp converted to pixels and truncated: density 2.75 gives 22.
            int padding = (int) (activity.getResources().getDisplayMetrics().density * 8.0F);
            // The URL stored here is what onViewRecycled saves progress under.
            vh.path = video.url;
            vh.item = video;
            String authorId = video.author;
            String safeAuthorId;
            if (authorId == null) {
                safeAuthorId = "";
            } else {
                safeAuthorId = authorId;
            }
            String nickname = video.nickname;
            String displayText;
            if (nickname != null && !nickname.isEmpty()) {
                displayText = video.nickname;
            } else {
                displayText = safeAuthorId;
            }
            // The shown name is the nickname if non-empty, else the author id, else 匿名
            // (anonymous).
            String displayName = displayText.isEmpty() ? "匿名" : displayText;
            TextView authorView = vh.authorName;
            authorView.setText(displayName);
            String avatarUrl = video.avatar;
            CircleImageView avatarView = vh.authorAvatar;
            MainActivity.bindAuthorAvatar(activity, safeAuthorId, avatarUrl, avatarView);
            // The avatar and the name get separate listener kinds, both keyed on the null-safe
            // author id.
            avatarView.setOnClickListener(new ProfileClickListener3(this, safeAuthorId, 0));
            authorView.setOnClickListener(new ProfileClickListener3(this, safeAuthorId, 1));
            MediaLongClickListener longClick = new MediaLongClickListener(this, vh, video, 0);
            vh.cropView.setOnLongClickListener(longClick);
            View boostTip = vh.boostTip;
            MainActivity.consumeLongClick(activity, boostTip);
            View settlePanel = vh.settlePanel;
            MainActivity.consumeLongClick(activity, settlePanel);
            TextView deviceText = vh.deviceText;
            MainActivity.consumeLongClick(activity, deviceText);
            TextView description = vh.description;
            if (description != null) {
                String descriptionRaw = video.desc;
                if (descriptionRaw != null && !descriptionRaw.isEmpty()) {
                    String shortDesc;
                    // Descriptions over 15 characters show the first 15 plus an ellipsis, so a
                    // 20-character text shows 15 and …; the full text still goes to the kind 2
                    // listener.
                    if (descriptionRaw.length() > 15) {
                        shortDesc = descriptionRaw.substring(0, 15) + "…";
                    } else {
                        shortDesc = descriptionRaw;
                    }
                    description.setText(shortDesc);
                    description.setVisibility(View.VISIBLE);
                    description.setOnClickListener(new ProfileClickListener3(this, descriptionRaw, 2));
                } else {
                    // The listener is cleared too, so a reused row does not keep the previous
                    // video's click.
                    description.setVisibility(View.GONE);
                    description.setOnClickListener(null);
                }
            }
            View infoBar = vh.infoBar;
            int cachedInfoHeight = vh.infoHeight;
            // A cached height of zero or less falls back to the measured height, which is itself 0
            // before the bar is first measured.
            int infoHeightValue = cachedInfoHeight <= 0 ? infoBar.getMeasuredHeight() : cachedInfoHeight;
            android.widget.FrameLayout.LayoutParams infoParams = (android.widget.FrameLayout.LayoutParams) infoBar.getLayoutParams();
            // The bar ends padding above the cover: 595 − 60 − 22 = 513 for a 60 px bar. A bar
            // taller than the gap is pinned to 0.
            infoParams.topMargin = Math.max(0, verticalInset - infoHeightValue - padding);
            infoBar.setLayoutParams(infoParams);
            android.widget.FrameLayout.LayoutParams settleParams = (android.widget.FrameLayout.LayoutParams) settlePanel.getLayoutParams();
            // The margin lifts the panel to the cover's bottom edge: 2000 −
            // (810 + 595) − 22 = 573.
            settleParams.gravity = Gravity.START | Gravity.BOTTOM;
            int bottomEdge = coverHeight + verticalInset;
            int bottomGap = height - bottomEdge - padding;
            // When the cover fills the list, the gap goes negative and the margin stops at 0.
            settleParams.bottomMargin = Math.max(0, bottomGap);
            settlePanel.setLayoutParams(settleParams);
            // A score of 0 or less hides the panel without touching its texts, which keep the last
            // values shown in this holder.
            if (video.score <= 0) {
                settlePanel.setVisibility(View.GONE);
            } else {
                settlePanel.setVisibility(View.VISIBLE);
                String rawGrade = video.rating;
                String grade;
                if (rawGrade != null && !rawGrade.isEmpty()) {
                    grade = video.rating;
                } else {
                    // Derive the grade from accuracy when none was stored
                    float accuracy = video.accuracy;
                    // Phi needs both zero misses and at least 99%; below that only accuracy
                    // counts. So 99.5% with 3 misses gives V, 95% gives A and 60% gives D.
                    if (video.miss == 0 && accuracy >= 99.0F) {
                        grade = "Phi";
                    } else if (accuracy >= 99.0F) {
                        grade = "V";
                    } else if (accuracy >= 97.0F) {
                        grade = "S";
                    } else if (accuracy >= 92.0F) {
                        grade = "A";
                    } else if (accuracy >= 85.0F) {
                        grade = "B";
                    } else if (accuracy >= 70.0F) {
                        grade = "C";
                    } else {
                        grade = "D";
                    }
                }
                TextView gradeView = vh.gradeText;
                gradeView.setText(grade);
                // A stored rating outside the seven known grades keeps this default colour.
                int gradeColor = -5194043;
                if (grade != null) {
                    switch (grade) {
                        case "A":
                            gradeColor = -10044566;
                            break;
                        case "B":
                            gradeColor = -12409355;
                            break;
                        case "C":
                            gradeColor = -5552196;
                            break;
                        case "D":
                            gradeColor = -8875876;
                            break;
                        case "S":
                            gradeColor = -19712;
                            break;
                        case "V":
                            gradeColor = -44462;
                            break;
                        case "Phi":
                            gradeColor = -10496;
                            break;
                        default:
                            break;
                    }
                }
                gradeView.setTextColor(gradeColor);
                // Locale.US fixes the digits and the decimal point whatever the device locale, so
                // 98.5 prints as 98.50%.
                Locale locale = Locale.US;
                String scoreStr = String.format(locale, "%d", Integer.valueOf(video.score));
                vh.scoreText.setText(scoreStr);
                String accStr = String.format(locale, "%.2f%%", Float.valueOf(video.accuracy));
                vh.accText.setText(accStr);
                String comboStr = "x" + video.combo;
                vh.comboText.setText(comboStr);
            }
            View actionBar = vh.actionBar;
            int actionHeight = vh.actionBarHeight;
            // Same cached-or-measured rule as the info bar; this height also places the boost tip
            // below the bar.
            if (actionHeight <= 0) {
                actionHeight = actionBar.getMeasuredHeight();
            }
            android.widget.FrameLayout.LayoutParams actionParams = (android.widget.FrameLayout.LayoutParams) actionBar.getLayoutParams();
            // The same bottom gap as the result panel, so the two line up.
            actionParams.gravity = Gravity.END | Gravity.BOTTOM;
            actionParams.bottomMargin = Math.max(0, bottomGap);
            actionBar.setLayoutParams(actionParams);
            if (deviceText != null) {
                String deviceName = video.device;
                // The device text shows only when the stored name is non-empty, but its margins
                // are set either way.
                if (deviceName != null && !deviceName.isEmpty()) {
                    deviceText.setText(video.device);
                    deviceText.setVisibility(View.VISIBLE);
                } else {
                    deviceText.setVisibility(View.GONE);
                }
                android.widget.FrameLayout.LayoutParams deviceParams = (android.widget.FrameLayout.LayoutParams) deviceText.getLayoutParams();
                // The text sits above the cover with the same rule as the info
                // bar.
                deviceParams.gravity = Gravity.START | Gravity.TOP;
                int deviceHeightRaw = vh.deviceHeight;
                deviceParams.topMargin = Math.max(0, verticalInset - (deviceHeightRaw <= 0 ? deviceText.getMeasuredHeight() : deviceHeightRaw) - padding);
                // The bottom margin is forced to 0, so only the top margin places the text.
                deviceParams.bottomMargin = 0;
                deviceText.setLayoutParams(deviceParams);
            }
            if (boostTip != null) {
                int boostHeightRaw = vh.boostHeight;
                int boostHeight = boostHeightRaw <= 0 ? boostTip.getMeasuredHeight() : boostHeightRaw;
                android.widget.FrameLayout.LayoutParams boostParams = (android.widget.FrameLayout.LayoutParams) boostTip.getLayoutParams();
                boostParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // The tip sits below the action bar, but no lower than padding above the list's
                // bottom. With a 120 px bar and an 80 px tip, 1405 + 22 + 120 + 22 = 1569 against
                // a cap of 2000 − 80 − 22 = 1898 gives 1569.
                boostParams.topMargin = Math.max(0, Math.min(bottomEdge + padding + actionHeight + padding, height - boostHeight - padding));
                boostTip.setLayoutParams(boostParams);
            }
            String videoId = video.id;
            String likesStr = String.valueOf(video.likes);
            vh.likeCount.setText(likesStr);
            // Tints are applied on every bind, so a reused row drops the previous video's liked
            // and favourited state.
            int likeTint = video.likedByMe ? -44462 : -1;
            vh.likeIcon.setColorFilter(likeTint);
            String commentsStr = String.valueOf(video.comments);
            vh.commentCount.setText(commentsStr);
            String favStr = String.valueOf(video.collected);
            vh.favCount.setText(favStr);
            int favTint = video.favorited ? -10929 : -1;
            vh.favIcon.setColorFilter(favTint);
            String token = AppUtils.getToken(activity);
            // Logged in means a non-null, non-empty token. Both vote listeners get the token and
            // the flag, kind 0 on the like button and kind 1 on the favourite button.
            boolean loggedIn = token != null && !token.isEmpty();
            VoteClickListener2 voteLike = new VoteClickListener2(activity, video, vh, videoId, token, loggedIn, 0);
            vh.likeButton.setOnClickListener(voteLike);
            VoteClickListener2 voteFav = new VoteClickListener2(activity, video, vh, videoId, token, loggedIn, 1);
            vh.favButton.setOnClickListener(voteFav);
            ActionClickListener commentAction = new ActionClickListener(4, activity, video);
            vh.commentButton.setOnClickListener(commentAction);
            // authorId is normalised again here because the earlier null check only filled
            // safeAuthorId.
            if (authorId == null) {
                authorId = "";
            }
            boolean empty = authorId.isEmpty();
            View followView = vh.followButton;
            // The follow button is hidden for anonymous videos and the user's own videos
            if (!empty && !authorId.equals(AppUtils.getUsername(activity))) {
                followView.setVisibility(View.VISIBLE);
                // MainActivity.cachedUrls holds a Boolean follow state per author id, and a hit is
                // applied directly.
                Boolean cachedFollow = (Boolean) MainActivity.cachedUrls.get(authorId);
                if (cachedFollow != null) {
                    MainActivity.applyFollowState(vh, cachedFollow);
                } else {
                    // On a miss, the button first shows not-followed. Then a thread is started
                    // with the author id, the token and a FormActionHandler for this holder and
                    // video.
                    MainActivity.applyFollowState(vh, false);
                    String followToken = AppUtils.getToken(activity);
                    FormActionHandler handler = new FormActionHandler(activity, authorId, vh, video, 2);
                    new Thread(new c_2(activity, authorId, followToken, handler, 6)).start();
                }
                // The follow listener is set whether the state came from the cache or not.
                followView.setOnClickListener(new ActionClickListener2(activity, authorId, vh, 1));
            } else {
                followView.setVisibility(View.GONE);
            }
            // loadVideo comes last, after path and item are set for this position.
            vh.loadVideo();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(group.getContext()).inflate(LayoutIds.item_feed_video, group, false);
        return new VideoFeedHolder(this, view);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        VideoFeedHolder vh = (VideoFeedHolder) holder;
        vh.cancelLongPress();
        // A pending holder gets its speed back: fallbackSpeed, or 1.0 when that is zero or
        // negative.
        if (vh.pending) {
            vh.pending = false;
            float fallback = vh.fallbackSpeed;
            vh.speed = fallback <= 0.0F ? 1.0F : fallback;
        }
        Animator animator = vh.animator;
        // The animator is cancelled and dropped so it cannot keep animating the reused row.
        if (animator != null) {
            animator.cancel();
            vh.animator = null;
        }
        View boostIcon = vh.boostIcon;
        // The boost icon and tip return to their resting look: the icon fully opaque, the tip
        // hidden, transparent and scaled to 0.82.
        if (boostIcon != null) {
            boostIcon.setAlpha(1.0F);
        }
        View boostTip = vh.boostTip;
        if (boostTip != null) {
            boostTip.animate().cancel();
            boostTip.setAlpha(0.0F);
            boostTip.setScaleX(0.82F);
            boostTip.setScaleY(0.82F);
            boostTip.setVisibility(View.GONE);
        }
        boolean loaded = vh.loaded;
        VideoView video = vh.videoView;
        // Progress is saved only for a loaded video, with its position and whether it was paused.
        // Any exception is ignored so recycling still finishes.
        if (loaded && video != null) {
            try {
                AppUtils.saveVideoProgress(vh.path, video.getCurrentPosition(), !video.isPlaying());
            } catch (Exception ignored) {}
        }
        // stopPlayback comes after the save, because the save reads the position from the running
        // player.
        if (video != null) {
            video.stopPlayback();
        }
        MainActivity activity = this.activity;
        // The shared shimmer is stopped only when this holder is the one the activity marks as
        // playing.
        if (activity.playingHolder == vh) {
            BufferingShimmerView shimmer = activity.shimmerView;
            if (shimmer != null) {
                shimmer.stopShimmer();
            }
        }
        // The next bind starts unloaded, with duration -1 and vertical false.
        vh.loaded = false;
        vh.duration = -1L;
        vh.vertical = false;
        super.onViewRecycled(vh);
    }
}
