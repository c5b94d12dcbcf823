/*
 * Handles the review video screen's buttons, choosing the button by `action`. Back stops playback
 * and finishes the activity. Play/pause toggles the `VideoView` and swaps the button icon. Any
 * other action steps the activity's playback speed through a fixed cycle and then applies it.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ReviewVideoActivity;

public final class ReviewVideoClickListener implements View.OnClickListener {
    public final ReviewVideoActivity activity;
    public final int action; // 0=back; 1=play_pause; other=speed_toggle

    public ReviewVideoClickListener(ReviewVideoActivity activity, int action) {
        this.activity = activity; this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                if (activity.videoView != null) activity.videoView.stopPlayback();
                activity.finish();
                return;
            case 1:
                // Playing pauses and shows the play icon. Paused starts and shows the pause icon,
                // so the icon always offers the opposite action.
                if (activity.videoView.isPlaying()) {
                    activity.videoView.pause();
                    activity.playButton.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    activity.videoView.start();
                    activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                }
                return;
            default: {
                float s = activity.playbackSpeed;
                // The cycle is 1.0 → 1.5 → 2.0 → 0.75 → 1.0. Comparisons use a 0.01 tolerance for
                // floats, and any speed outside the cycle, such as 1.25, resets to 1.0.
                if      (Math.abs(s - 1.0f)  < 0.01f) activity.playbackSpeed = 1.5f;
                else if (Math.abs(s - 1.5f)  < 0.01f) activity.playbackSpeed = 2.0f;
                else if (Math.abs(s - 2.0f)  < 0.01f) activity.playbackSpeed = 0.75f;
                else activity.playbackSpeed = 1.0f;
                activity.applyPlaybackSpeed();
            }
        }
    }
}
