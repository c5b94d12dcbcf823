/*
 * MediaPlayer error listener that always returns true, reporting every error as handled so the
 * player does not go on to call its completion listener.
 */
package app.callbacks;

import android.media.MediaPlayer;

public final class ReviewErrorListener implements MediaPlayer.OnErrorListener {
    public ReviewErrorListener() { }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }
}
