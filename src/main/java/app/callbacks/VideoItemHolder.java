/*
 * Holds the views and playback state for one video feed item. The constructor looks up each view
 * by id and wires the video's prepared, error and info listeners, plus touch and click handlers on
 * the crop frame. prepareVideo sets the URI once per holder and reads the saved progress.
 * applySpeed pushes speed to the MediaPlayer, endBoost restores the speed from before a boost and
 * fades its tip out, and cancelBoost clears touch state and the pending hide task. The player
 * field is not assigned here, and applySpeed does nothing while it is null.
 */
package app.callbacks;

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

import com.ralvetix.landelor.ui.CircleImageView;
import com.ralvetix.landelor.ui.VideoFeedActivity;

import tasks.FeedRunnable;

/** View holder for one item of the video feed. */
public final class VideoItemHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_FLAG = 0;
    public final VideoFeedAdapter2 feedAdapter;
    public final VideoView video;
    public final ImageView cover;
    public final ImageView boostIcon;
    public final TextView desc;
    public final TextView authorName;
    public final TextView gradeText;
    public final TextView scoreText;
    public final TextView accText;
    public final TextView comboText;
    public final TextView deviceText;
    public final LinearLayout infoBar;
    public final LinearLayout settlePanel;
    public final LinearLayout boostTip;
    public final LinearLayout actionBar;
    public final LinearLayout likeButton;
    public final LinearLayout commentButton;
    public final LinearLayout favButton;
    public final FrameLayout cropFrame;
    public final CircleImageView authorAvatar;
    public final TextView likeCount;
    public final TextView commentCount;
    public final TextView favCount;
    public final ImageView favIcon;
    public final ImageView likeIcon;
    public final TextView followButton;
    /**
     * prepareVideo does nothing while the URL is empty.
     */
    public String videoUrl = "";
    public VideoItem videoItem;
    public MediaPlayer player;
    /**
     * Set as soon as prepareVideo hands over a URI, which blocks a second call; the kind 8 click
     * handler also checks it before resuming.
     */
    public boolean prepared = false;
    /**
     * Holds the saved feed progress only when it exceeds 1000, otherwise -1; for example, a saved
     * 800 gives -1 and 4500 stays 4500.
     */
    public long durationMs = -1;
    public boolean isLongVideo = false;
    public float speed = 1f;
    public float savedSpeed = -1f;
    public float boostBaseSpeed = -1f;
    public boolean boosting = false;
    public boolean boostActive = false;
    /**
     * endBoost restores this speed, or 1 when it is zero or negative.
     */
    public float boostSpeed = 1f;
    public boolean touchPaused = false;
    /**
     * The default of 24 is replaced in the constructor by the platform's scaled touch slop.
     */
    public int touchSlop = 24;
    public float downX = -1f;
    public float downY = -1f;
    public boolean inRightZone = false;
    /**
     * FeedRunnable mode 8; cancelBoost removes any pending post of it from cropFrame.
     */
    public final FeedRunnable hideBoostTask = new FeedRunnable(this, 8);
    public ObjectAnimator animator;

    public VideoItemHolder(VideoFeedAdapter2 adapter, View root) {
        super(root);
        feedAdapter = adapter;
        touchSlop = ViewConfiguration.get(root.getContext()).getScaledTouchSlop();

        video = root.findViewById(ViewIds.video);
        cropFrame = root.findViewById(ViewIds.crop);
        cover = root.findViewById(ViewIds.iv_cover);
        boostTip = root.findViewById(ViewIds.boost_tip);
        boostIcon = root.findViewById(ViewIds.iv_boost);
        desc = root.findViewById(ViewIds.tv_desc);
        authorName = root.findViewById(ViewIds.tv_author_name);
        authorAvatar = root.findViewById(ViewIds.iv_author_avatar);
        infoBar = root.findViewById(ViewIds.info_bar);
        settlePanel = root.findViewById(ViewIds.settle_panel);
        gradeText = root.findViewById(ViewIds.tv_grade);
        scoreText = root.findViewById(ViewIds.tv_score);
        accText = root.findViewById(ViewIds.tv_acc);
        comboText = root.findViewById(ViewIds.tv_combo);
        actionBar = root.findViewById(ViewIds.action_bar);
        likeButton = root.findViewById(ViewIds.btn_like);
        commentButton = root.findViewById(ViewIds.btn_comment);
        favButton = root.findViewById(ViewIds.btn_fav);
        likeIcon = root.findViewById(ViewIds.iv_like);
        ImageView commentIcon = root.findViewById(ViewIds.iv_comment);
        favIcon = root.findViewById(ViewIds.iv_fav);
        likeCount = root.findViewById(ViewIds.tv_like);
        commentCount = root.findViewById(ViewIds.tv_comment);
        favCount = root.findViewById(ViewIds.tv_fav);
        deviceText = root.findViewById(ViewIds.tv_device);
        followButton = root.findViewById(ViewIds.btn_follow);

        // Each listener receives this holder and a mode number that selects its branch.
        video.setOnPreparedListener(new VideoPreparedListener2(this, 2));
        video.setOnErrorListener(new MediaErrorListener(this, 1));
        video.setOnInfoListener(new BufferingInfoListener(this, 1));

        cropFrame.setOnTouchListener(new TouchListener(this, 1));
        cropFrame.setOnClickListener(new ClickDispatcher2(this, 8));
    }

    public void applySpeed() {
        if (player == null) return;
        try {
            // The playing state is read first because setting a non-zero speed on a paused
            // MediaPlayer starts it, so a paused video is paused again. Exceptions, for example
            // from a player that is not ready, are ignored.
            boolean wasPlaying = video.isPlaying();
            PlaybackParams params = player.getPlaybackParams();
            params.setSpeed(speed);
            player.setPlaybackParams(params);
            if (!wasPlaying) player.pause();
        } catch (Exception ignored) {}
    }

    public void fadeCover() {
        if (cover == null) return;
        // Any running cover animation is cancelled first so two fades never overlap;
        // VisibilityTask mode 0 runs when the 150 ms fade ends.
        cover.animate().cancel();
        cover.animate().alpha(0f).setDuration(150)
                .withEndAction(new VisibilityTask(0, this)).start();
    }

    public void prepareVideo() {
        // With a non-empty URL this runs at most once per holder, because prepared is set before
        // the URI is handed over.
        if (videoUrl.isEmpty() || prepared) return;
        prepared = true;
        long saved = AppUtils.getFeedVideoProgress(videoUrl);
        durationMs = saved > 1000 ? saved : -1;
        isLongVideo = AppUtils.isFeedVideoPaused(videoUrl);
        VideoFeedActivity a = feedAdapter.activity;
        // With no videoItem, the URI passed to the view is null.
        Uri u = videoItem == null ? null : VideoPreloadCache.getPlayableUri(a, VideoPreloadCache.getPlaybackUrl(a, videoItem));
        video.setVideoURI(u);
    }

    public void endBoost() {
        if (!boostActive) return;
        boostActive = false;
        // A boostSpeed of 0 restores 1.0, while 1.25 restores 1.25.
        speed = boostSpeed <= 0f ? 1f : boostSpeed;
        applySpeed();
        if (animator != null) { animator.cancel(); animator = null; }
        if (boostIcon != null) boostIcon.setAlpha(1f);
        if (boostTip != null) {
            boostTip.animate().cancel();
            // The tip shrinks to 82% and fades over 130 ms, then VisibilityTask mode 1 runs.
            boostTip.animate().alpha(0f).scaleX(0.82f).scaleY(0.82f).setDuration(130)
                    .withEndAction(new VisibilityTask(1, this)).start();
        }
    }

    /**
     * Leaves boostActive and speed unchanged; only endBoost restores them.
     */
    public void cancelBoost() {
        boosting = false;
        touchPaused = false;
        cropFrame.removeCallbacks(hideBoostTask);
    }
}
