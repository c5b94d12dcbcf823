/*
 * Once the media is prepared, applies the chosen looping flag to the player and starts the
 * VideoView playing.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class LoopPreparedListener implements MediaPlayer.OnPreparedListener {

        public final boolean looping;
        public final VideoView video;

        public LoopPreparedListener(boolean looping, VideoView video) {
            this.looping = looping;
            this.video = video;
        }

        public final void onPrepared(MediaPlayer mp) {
            // Looping is set before start so the first run already repeats when asked.
            mp.setLooping(looping);
            video.start();
        }
    }
