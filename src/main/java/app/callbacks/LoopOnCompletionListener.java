package app.callbacks;

import android.media.MediaPlayer;

import com.ralvetix.landelor.ui.ReviewVideoActivity;

 /**
  * Seeks to 0 and starts again on every completion, so the clip loops until the player is stopped.
  */
 public final class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override // android.media.MediaPlayer.OnCompletionListener
        public final void onCompletion(MediaPlayer mediaPlayer) {
            int i = ReviewVideoActivity.DEFAULT_INDEX;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }
