/*
 * Loops playback: each time the player completes, it seeks back to position 0 and starts again.
 */
package app.callbacks;

import android.media.MediaPlayer;

 public final class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override // android.media.MediaPlayer.OnCompletionListener
        public final void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }
