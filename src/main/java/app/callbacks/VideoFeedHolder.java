/*
 * Holds the views of one video page in the feed together with its playback state and long-press
 * speed-boost state. The constructor looks up each view and attaches prepared, error, info, touch
 * and click listeners that all receive this holder. It also measures several overlay heights once.
 * loadVideo sets the video URI only while loaded is false, and pauseAndSave stores the position
 * before pausing. applySpeed, cancelLongPress and hideBoost change the playback speed and the
 * boost overlay.
 */
package app.callbacks;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ViewIds;

import app.landelor.support.AppUtils;

import tasks.FeedRunnable;

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.MainActivity;

public final class VideoFeedHolder extends RecyclerView.ViewHolder {
    public final VideoView videoView;
    public final FrameLayout cropView;
    public final LinearLayout boostTip;
    public final ImageView boostIcon;
    public final TextView description;
    public final TextView authorName;
    public final CircleImageView authorAvatar;
    public final LinearLayout infoBar;
    public final LinearLayout settlePanel;
    public final TextView gradeText;
    public final TextView scoreText;
    public final TextView accText;
    public final TextView comboText;
    public final LinearLayout actionBar;
    public final LinearLayout likeButton;
    public final LinearLayout commentButton;
    public final LinearLayout favButton;
    public final ImageView likeIcon;
    public final ImageView favIcon;
    public final TextView likeCount;
    public final TextView commentCount;
    public final TextView favCount;
    public final TextView deviceText;
    public final TextView followButton;

    public final VideoFeedAdapter adapter;
    /**
     * Key passed to AppUtils for saved progress; while empty, loadVideo does nothing.
     */
    public String path = "";
    public boolean loaded = false;
    /**
     * Saved progress read by loadVideo, or -1 when no value above 1000 was stored.
     */
    public long duration = -1L;
    public VideoItem item;
    public boolean vertical = false;

    /**
     * applySpeed does nothing while this is null.
     */
    public MediaPlayer player;

    public float speed = 1f;
    public final FeedRunnable longPressRunnable;
    public boolean dragging = false;
    /**
     * hideBoost acts only while this is true and clears it first, so repeated calls restore speed
     * and animate once.
     */
    public boolean pending = false;
    public boolean longPressed = false;
    public float downX = -1f;
    public float downY = -1f;
    public boolean inRightZone = false;
    /**
     * Replaced in the constructor by the device's scaled touch slop; 24 holds only until then.
     */
    public int touchSlop = 24;
    /**
     * Speed restored by hideBoost; zero or negative is treated as 1.
     */
    public float fallbackSpeed = 1f;

    public ObjectAnimator animator;
    /**
     * Filled once by the constructor. Each stays 0 if its view is missing or if measuring throws
     * first.
     */
    public int infoHeight = 0;
    public int actionBarHeight = 0;
    public int deviceHeight = 0;
    public int boostHeight = 0;

    public VideoFeedHolder(VideoFeedAdapter adapter, View itemView) {
        super(itemView);
        // cancelLongPress removes this from cropView's queue, so it can be cancelled only when
        // posted through cropView.
        this.longPressRunnable = new FeedRunnable(this, 4);
        this.adapter = adapter;
        this.touchSlop = ViewConfiguration.get(itemView.getContext()).getScaledTouchSlop();

        videoView = itemView.findViewById(ViewIds.video);
        cropView = itemView.findViewById(ViewIds.crop);
        boostTip = itemView.findViewById(ViewIds.boost_tip);
        boostIcon = itemView.findViewById(ViewIds.iv_boost);
        description = itemView.findViewById(ViewIds.tv_desc);
        authorName = itemView.findViewById(ViewIds.tv_author_name);
        authorAvatar = itemView.findViewById(ViewIds.iv_author_avatar);
        infoBar = itemView.findViewById(ViewIds.info_bar);
        settlePanel = itemView.findViewById(ViewIds.settle_panel);
        gradeText = itemView.findViewById(ViewIds.tv_grade);
        scoreText = itemView.findViewById(ViewIds.tv_score);
        accText = itemView.findViewById(ViewIds.tv_acc);
        comboText = itemView.findViewById(ViewIds.tv_combo);
        actionBar = itemView.findViewById(ViewIds.action_bar);
        likeButton = itemView.findViewById(ViewIds.btn_like);
        commentButton = itemView.findViewById(ViewIds.btn_comment);
        favButton = itemView.findViewById(ViewIds.btn_fav);
        likeIcon = itemView.findViewById(ViewIds.iv_like);
        ImageView commentIcon = itemView.findViewById(ViewIds.iv_comment);
        favIcon = itemView.findViewById(ViewIds.iv_fav);
        likeCount = itemView.findViewById(ViewIds.tv_like);
        commentCount = itemView.findViewById(ViewIds.tv_comment);
        favCount = itemView.findViewById(ViewIds.tv_fav);
        deviceText = itemView.findViewById(ViewIds.tv_device);
        followButton = itemView.findViewById(ViewIds.btn_follow);

        videoView.setOnPreparedListener(new app.callbacks.VideoPreparedListener2(this, 0));
        videoView.setOnErrorListener(new app.callbacks.MediaErrorListener(this, 0));
        videoView.setOnInfoListener(new app.callbacks.BufferingInfoListener(this, 0));
        cropView.setOnTouchListener(new TouchListener(this, 0));
        cropView.setOnClickListener(new app.callbacks.ClickDispatcher2(this, 3));

        try {
            // An UNSPECIFIED spec lets each bar report its natural height before the holder is
            // laid out.
            int mw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int mh = mw;
            infoBar.measure(mw, mh);
            infoHeight = infoBar.getMeasuredHeight();
            actionBar.measure(mw, mh);
            actionBarHeight = actionBar.getMeasuredHeight();
            // Only these two views are null-checked. An exception from the others is caught and
            // leaves the heights not yet set at 0.
            if (deviceText != null) {
                deviceText.measure(mw, mh);
                deviceHeight = deviceText.getMeasuredHeight();
            }
            if (boostTip != null) {
                boostTip.measure(mw, mh);
                boostHeight = boostTip.getMeasuredHeight();
            }
        } catch (Exception ignored) {
        }
    }

    public final void applySpeed() {
        if (player == null) {
            return;
        }
        try {
            // Remembered because setting a non-zero speed on a paused MediaPlayer starts playback;
            // the pause below undoes that.
            boolean wasPlaying = videoView.isPlaying();
            PlaybackParams params = player.getPlaybackParams();
            params.setSpeed(speed);
            // Failures, such as a player in an invalid state, are ignored and the speed stays as
            // it was.
            player.setPlaybackParams(params);
            if (!wasPlaying) {
                player.pause();
            }
        } catch (Exception ignored) {
        }
    }

    public final void cancelLongPress() {
        dragging = false;
        longPressed = false;
        // Pending long-press work is dropped, so it will not run after this call.
        cropView.removeCallbacks(longPressRunnable);
    }

    public final void loadVideo() {
        if (path.isEmpty() || loaded) {
            return;
        }
        loaded = true;
        long progress = AppUtils.getVideoProgress(path);
        // Only stored progress above 1000 counts: 800 or 1000 gives -1, 5000 gives 5000.
        duration = progress > 1000L ? progress : -1L;
        // vertical takes the value AppUtils.isVideoPaused returns for path.
        vertical = AppUtils.isVideoPaused(path);
        MainActivity activity = adapter.activity;
        VideoItem item = this.item;
        Uri uri;
        // Without an item the view gets a null URI. Otherwise the playback URL is turned into a
        // playable URI through VideoPreloadCache.
        if (item == null) {
            uri = null;
        } else {
            uri = VideoPreloadCache.getPlayableUri(activity, VideoPreloadCache.getPlaybackUrl(activity, item));
        }
        videoView.setVideoURI(uri);
    }

    public final void pauseAndSave() {
        VideoView v = videoView;
        // A paused view saves nothing here, so the last saved position is whatever was stored
        // earlier.
        if (v.isPlaying()) {
            try {
                AppUtils.saveVideoProgress(path, v.getCurrentPosition(), false);
            } catch (Exception ignored) {
            }
            v.pause();
        }
    }

    public final void hideBoost() {
        if (!pending) {
            return;
        }
        pending = false;
        // Restores the fallback speed before the overlay animates, e.g. a fallbackSpeed of 0 gives
        // 1x.
        speed = fallbackSpeed <= 0f ? 1f : fallbackSpeed;
        applySpeed();
        Animator running = animator;
        if (running != null) {
            // A running animation is cancelled and cleared before the icon alpha is reset to 1.
            running.cancel();
            animator = null;
        }
        if (boostIcon != null) {
            boostIcon.setAlpha(1f);
        }
        if (boostTip != null) {
            // Any running tip animation is cancelled first. The tip then fades out and shrinks to
            // 82% over 130 ms, after which UiTask with mode 2 runs.
            boostTip.animate().cancel();
            boostTip.animate().alpha(0f).scaleX(0.82f).scaleY(0.82f).setDuration(130L).withEndAction(new UiTask(this, 2)).start();
        }
    }
}
