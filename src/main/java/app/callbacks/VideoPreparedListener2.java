/*
 * Prepared-callback shared by three video screens, with kind picking the target: 0 a
 * VideoFeedHolder in the MainActivity feed, 1 a ReviewVideoActivity, and any other value a
 * VideoItemHolder in the VideoFeedActivity feed. The feed modes store and loop the player, apply
 * speed, size the view and seek to a saved position. They go on to playback and UI work only when
 * that holder is the one the activity is currently showing. The review mode starts playback at
 * once.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ralvetix.landelor.ui.BufferingShimmerView;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ReviewVideoActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class VideoPreparedListener2 implements MediaPlayer.OnPreparedListener {
    public final Object target;
    public final int kind;

    public VideoPreparedListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                VideoFeedHolder feedHolder = (VideoFeedHolder) target;
                feedHolder.getClass();
                mp.setLooping(true);
                feedHolder.player = mp;
                feedHolder.applySpeed();
                int vw = mp.getVideoWidth();
                int vh = mp.getVideoHeight();
                final VideoView videoView = feedHolder.videoView;
                VideoFeedAdapter adapter = feedHolder.adapter;
                // With an unknown size (0 width or height), the view keeps its current layout
                // params.
                if (vw > 0 && vh > 0) {
                    // Fit the video into a box of screen width by 3/4 of it
                    int sw = adapter.activity.screenWidth;
                    int maxH = (int) (0.75f * sw);
                    float videoAR = (float) vw / vh;
                    float containerAR = (float) sw / maxH;
                    int lpW, lpH;
                    // With a 1080 px screen the box is 1080 by 810 (ratio 1.33). A 1920x1080 video
                    // is wider and gets 1080 by 607; a 720x1280 video is taller and gets 455 by
                    // 810.
                    if (videoAR > containerAR) {
                        lpW = sw;
                        lpH = (int) (lpW / videoAR);
                    } else {
                        lpH = maxH;
                        lpW = (int) (lpH * videoAR);
                    }
                    FrameLayout.LayoutParams svLp = new FrameLayout.LayoutParams(lpW, lpH);
                    // The letterboxed video sits in the middle.
                    svLp.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(svLp);
                }
                final MainActivity activity = adapter.activity;
                activity.getClass();
                long durationMs = feedHolder.duration;
                // The stored value is a resume point in ms: a positive value seeks there and
                // anything else seeks to 0. It is reset to -1 below, so it is used once.
                if (durationMs > 0) {
                    int pos = (int) durationMs;
                    try { videoView.seekTo(pos); } catch (Exception ignored) { }
                } else {
                    try { videoView.seekTo(0); } catch (Exception ignored) { }
                }
                feedHolder.duration = -1;
                // A holder other than playingHolder stops here with only its player set up and
                // positioned.
                if (activity.playingHolder == feedHolder) {
                    activity.resetProgress(feedHolder);
                    activity.splashHandler.postDelayed(new MainVideoTask(1, feedHolder, activity), 600L);
                    final BufferingShimmerView shimmerView = activity.shimmerView;
                    if (shimmerView != null) shimmerView.stopShimmer();
                    // Playback is started or paused only while tab 0 is shown outside grid mode.
                    // Holders flagged vertical stay paused with the play icon and seek bar shown,
                    // others play with the pause overlay hidden, and then neighbours of
                    // playingIndex are prepared.
                    if (activity.currentTab == 0 && !activity.gridMode) {
                        if (feedHolder.vertical) {
                            if (videoView.isPlaying()) videoView.pause();
                            activity.showPlayIcon();
                            activity.showSeekBar();
                        } else {
                            if (!videoView.isPlaying()) videoView.start();
                            activity.hidePauseOverlay();
                        }
                        activity.prepareNeighbors(activity.playingIndex);
                    }
                }
                break;
            }
            case 1: {
                final ReviewVideoActivity reviewActivity = (ReviewVideoActivity) target;
                reviewActivity.mediaPlayer = mp;
                mp.setLooping(true);
                final int duration = mp.getDuration();
                // The seek bar uses a 0 to 1000 scale whatever the video's length, and the time
                // text starts at 00:00 against the full duration.
                reviewActivity.seekBar.setMax(1000);
                reviewActivity.timeText.setText("00:00 / " + ReviewVideoActivity.formatTime(duration));
                reviewActivity.videoView.start();
                reviewActivity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                reviewActivity.handler.post(reviewActivity.progressUpdater);
                reviewActivity.applyPlaybackSpeed();
                break;
            }
            default: {
                VideoItemHolder itemHolder = (VideoItemHolder) target;
                itemHolder.getClass();
                mp.setLooping(true);
                itemHolder.player = mp;
                itemHolder.applySpeed();
                int vidW = mp.getVideoWidth();
                int vidH = mp.getVideoHeight();
                final VideoView videoView = itemHolder.video;
                VideoFeedAdapter2 feedAdapter = itemHolder.feedAdapter;
                // The fitting is the same as in mode 0, against 3/4 of screenWidth and centred in
                // the frame.
                if (vidW > 0 && vidH > 0) {
                    int cW = feedAdapter.activity.screenWidth;
                    int cH = (int) (0.75f * cW);
                    float videoAR = (float) vidW / vidH;
                    float containerAR = (float) cW / cH;
                    int newW, newH;
                    if (videoAR > containerAR) {
                        newW = cW;
                        newH = (int) (newW / videoAR);
                    } else {
                        newH = cH;
                        newW = (int) (newH * videoAR);
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(newW, newH);
                    lp.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(lp);
                }
                final VideoFeedActivity activity = feedAdapter.activity;
                activity.getClass();
                long durationMs = itemHolder.durationMs;
                if (durationMs > 0) {
                    try { videoView.seekTo((int) durationMs); } catch (Exception ignored) { }
                } else {
                    try { videoView.seekTo(0); } catch (Exception ignored) { }
                }
                // As in mode 0, the saved position is used once and then reset to -1.
                itemHolder.durationMs = -1;
                // When this holder is not currentHolder, the method stops after sizing and
                // seeking, so nothing below touches activity state for it.
                if (activity.currentHolder != itemHolder) return;
                // When isLongVideo is set, the video is left paused with the pause overlay shown;
                // otherwise it starts playing and the overlay is hidden.
                if (itemHolder.isLongVideo) {
                    if (videoView.isPlaying()) videoView.pause();
                    activity.showPauseOverlay();
                } else {
                    if (!videoView.isPlaying()) videoView.start();
                    activity.hidePauseOverlay();
                }
                itemHolder.fadeCover();
                final BufferingShimmerView bufferingView = activity.bufferingView;
                if (bufferingView != null) bufferingView.stopShimmer();
                int dur = 0;
                // A duration read that fails or returns 0 or less falls back to loadDuration for
                // this holder.
                try { dur = videoView.getDuration(); } catch (Exception ignored) { }
                if (dur > 0) activity.setDuration2(dur);
                else activity.loadDuration(itemHolder);
                // VideoDurationTask of kind 0 is posted 600 ms later, then neighbours of
                // currentIndex are prefetched.
                activity.mainHandler.postDelayed(new VideoDurationTask(0, itemHolder, activity), 600L);
                activity.prefetchAdjacent(activity.currentIndex);
                break;
            }
        }
    }
}
