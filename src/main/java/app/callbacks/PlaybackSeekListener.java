/*
 * Handles seek bar drags for three video screens, chosen by kind: 0 is MainActivity, 1 is
 * ReviewVideoActivity, and any other kind is VideoFeedActivity. Starting a drag sets a flag on the
 * activity and shows a time label, and user-driven progress changes update that label. Releasing
 * converts the bar position to milliseconds and seeks the video; for the two feed kinds it also
 * saves the position and posts delayed tasks. autoHideControls and hideSeekOverlay act only while
 * that flag is clear, so they do nothing during a drag.
 */
package app.callbacks;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.ReviewVideoActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AppCompatActivity activity;
    /**
     * Selects the activity type: 0 is MainActivity, 1 is ReviewVideoActivity, and anything else is
     * VideoFeedActivity. The activity passed must match, or the casts throw.
     */
    public final int kind;

    public PlaybackSeekListener(AppCompatActivity appCompatActivity, int kind) {
        this.kind = kind;
        this.activity = appCompatActivity;
    }

    /**
     * Dims the seek bar only when no drag is in progress, a holder is current, its video is
     * playing and the pause overlay is not visible. In every other case the bar is left as it is.
     */
    public final void autoHideControls() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                if (!mainActivity.seekReady) {
                    VideoFeedHolder dragTouchHolder = mainActivity.playingHolder;
                    if (dragTouchHolder != null) {
                        VideoView videoView = dragTouchHolder.videoView;
                        if (videoView != null && videoView.isPlaying() && mainActivity.pauseOverlay.getVisibility() != View.VISIBLE) {
                            mainActivity.dimSeekBar();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) this.activity;
                if (!videoFeedActivity.loading) {
                    VideoItemHolder videoItemHolder = videoFeedActivity.currentHolder;
                    if (videoItemHolder != null) {
                        VideoView videoView2 = videoItemHolder.video;
                        if (videoView2 != null && videoView2.isPlaying() && videoFeedActivity.pauseOverlay.getVisibility() != View.VISIBLE) {
                            videoFeedActivity.dimSeekBar();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * The drag flag is checked so a hide posted earlier does not blank the label while a new drag
     * is in progress. View.INVISIBLE keeps the label's layout space.
     */
    public final void hideSeekOverlay() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                if (!mainActivity.seekReady) {
                    mainActivity.timeLabel.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            default:
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) this.activity;
                if (!videoFeedActivity.loading) {
                    videoFeedActivity.timeText.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0:
                // Only user drags update the label; progress set from code is ignored here.
                if (fromUser) {
                    MainActivity mainActivity = (MainActivity) this.activity;
                    int max = seekBar.getMax();
                    mainActivity.updateTimeLabel(progress, max);
                    MainActivity.positionTimeLabel(mainActivity, seekBar);
                    return;
                }
                return;
            case 1:
                if (fromUser) {
                    ReviewVideoActivity reviewVideoActivity = (ReviewVideoActivity) this.activity;
                    int duration = reviewVideoActivity.videoView.getDuration();
                    // VideoView.getDuration returns -1 until playback is ready, so the text is not
                    // updated before then.
                    if (duration > 0) {
                        // The product is taken as a long. A one-hour video (3,600,000 ms) at
                        // progress 1000 gives 3.6 billion, past int's limit, before dividing by a
                        // max of 1000 brings it back to 3,600,000.
                        int positionMs = (int) (((long) duration * progress) / seekBar.getMax());
                        reviewVideoActivity.timeText.setText(ReviewVideoActivity.formatTime(positionMs) + " / " + ReviewVideoActivity.formatTime(duration));
                        return;
                    }
                    return;
                }
                return;
            default:
                if (fromUser) {
                    VideoFeedActivity videoFeedActivity = (VideoFeedActivity) this.activity;
                    int max2 = seekBar.getMax();
                    videoFeedActivity.updateTimeText(progress, max2);
                    VideoFeedActivity.positionTimeBubble(videoFeedActivity, seekBar);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                // The flag is set first so that autoHideControls and hideSeekOverlay hold off for
                // the whole drag.
                mainActivity.seekReady = true;
                mainActivity.showSeekBar();
                mainActivity.timeLabel.setVisibility(View.VISIBLE);
                // Measuring with UNSPECIFIED specs gives the label, which was just made visible,
                // its natural size before the next layout pass, so it can be positioned right
                // away.
                mainActivity.timeLabel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mainActivity.updateTimeLabel(seekBar.getProgress(), seekBar.getMax());
                MainActivity.positionTimeLabel(mainActivity, seekBar);
                return;
            case 1:
                ((ReviewVideoActivity) this.activity).seeking = true;
                return;
            default:
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) this.activity;
                // Same steps as kind 0, on the video feed screen's flag, seek bar and time text.
                videoFeedActivity.loading = true;
                VideoFeedActivity.resetSeekBar(videoFeedActivity);
                videoFeedActivity.timeText.setVisibility(View.VISIBLE);
                videoFeedActivity.timeText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                videoFeedActivity.updateTimeText(seekBar.getProgress(), seekBar.getMax());
                VideoFeedActivity.positionTimeBubble(videoFeedActivity, seekBar);
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                // The flag and last-seek record are reset before the new target is computed, so a
                // skipped or failed seek leaves lastSeekTarget at -1 and lastSeekMillis at 0.
                mainActivity.seekReady = false;
                mainActivity.lastSeekTarget = -1;
                mainActivity.lastSeekMillis = 0L;
                VideoFeedHolder dragTouchHolder = mainActivity.playingHolder;
                if (dragTouchHolder != null) {
                    VideoView videoView = dragTouchHolder.videoView;
                    // The seek waits until the holder reports loaded and both duration and max are
                    // positive, which also keeps the division below from dividing by zero.
                    if (videoView != null && dragTouchHolder.loaded) {
                        int duration = videoView.getDuration();
                        int max = seekBar.getMax();
                        if (duration > 0 && max > 0) {
                            // For example, progress 250 of max 1000 on an 80,000 ms video gives
                            // 20,000 ms. The result is then clamped into 0..duration.
                            int progress = (int) ((long) seekBar.getProgress() * duration / max);
                            if (progress < 0) {
                                progress = 0;
                            }
                            if (progress > duration) {
                                progress = duration;
                            }
                            // The holder is read again through this.activity inside the try, so
                            // any exception, such as a NullPointerException, is swallowed and the
                            // reset record stays in place.
                            try {
                                ((MainActivity) this.activity).playingHolder.videoView.seekTo(progress);
                                // The saved paused flag is the inverse of isPlaying at the moment
                                // of the seek. On success, lastSeekTarget and a time 700 ms ahead
                                // in uptimeMillis, which does not jump with wall-clock changes,
                                // are then recorded.
                                AppUtils.saveVideoProgress(((MainActivity) this.activity).playingHolder.path, progress, !((MainActivity) this.activity).playingHolder.videoView.isPlaying());
                                ((MainActivity) this.activity).lastSeekTarget = progress;
                                ((MainActivity) this.activity).lastSeekMillis = SystemClock.uptimeMillis() + 700;
                            } catch (Exception unused) {
                            }
                        }
                    }
                }
                VideoFeedHolder dragTouchHolder2 = mainActivity.playingHolder;
                Handler handler = mainActivity.splashHandler;
                VideoView videoView;
                // While the video plays, DeferredTask 0 is posted after 1500 ms; otherwise the
                // seek bar is shown right away. DeferredTask 1 is posted after 800 ms in either
                // case.
                if (dragTouchHolder2 != null && (videoView = dragTouchHolder2.videoView) != null && videoView.isPlaying()) {
                    handler.postDelayed(new DeferredTask(this, 0), 1500L);
                } else {
                    mainActivity.showSeekBar();
                }
                handler.postDelayed(new DeferredTask(this, 1), 800L);
                return;
            case 1:
                ReviewVideoActivity reviewVideoActivity = (ReviewVideoActivity) this.activity;
                reviewVideoActivity.seeking = false;
                // Uses the same long arithmetic as onProgressChanged, and does nothing when the
                // duration is not yet known.
                int duration2 = reviewVideoActivity.videoView.getDuration();
                if (duration2 > 0) {
                    reviewVideoActivity.videoView.seekTo((int) (((long) duration2 * seekBar.getProgress()) / seekBar.getMax()));
                    return;
                }
                return;
            default:
                VideoFeedActivity videoFeedActivity = (VideoFeedActivity) this.activity;
                // Mirrors kind 0, but requires the holder to be prepared, does not clamp the
                // position and records no last seek target.
                videoFeedActivity.loading = false;
                VideoItemHolder videoItemHolder = videoFeedActivity.currentHolder;
                VideoView videoView2;
                if (videoItemHolder != null && (videoView2 = videoItemHolder.video) != null && videoItemHolder.prepared) {
                    int duration3 = videoView2.getDuration();
                    if (duration3 > 0) {
                        int progress2 = (int) ((long) seekBar.getProgress() * duration3 / seekBar.getMax());
                        try {
                            ((VideoFeedActivity) this.activity).currentHolder.video.seekTo(progress2);
                            AppUtils.saveFeedVideoProgress(((VideoFeedActivity) this.activity).currentHolder.videoUrl, progress2, !((VideoFeedActivity) this.activity).currentHolder.video.isPlaying());
                        } catch (Exception unused2) {
                        }
                    }
                }
                VideoItemHolder videoItemHolder2 = videoFeedActivity.currentHolder;
                Handler handler2 = videoFeedActivity.mainHandler;
                // Same scheduling as kind 0: TaskRunner 0 after 1500 ms only while playing,
                // otherwise resetSeekBar at once, and TaskRunner 1 after 800 ms in both cases.
                if (videoItemHolder2 != null && (videoView2 = videoItemHolder2.video) != null && videoView2.isPlaying()) {
                    handler2.postDelayed(new TaskRunner(this, 0), 1500L);
                } else {
                    VideoFeedActivity.resetSeekBar(videoFeedActivity);
                }
                handler2.postDelayed(new TaskRunner(this, 1), 800L);
                return;
        }
    }
}
