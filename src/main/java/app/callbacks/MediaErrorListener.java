/*
 * MediaPlayer error callback that marks a list item's video as not ready, so later code can tell
 * the player failed. taskId decides how the holder is cast: 0 clears VideoItemHolder.prepared, and
 * every other id clears VideoFeedHolder.loaded. Returning true marks the error as handled, so
 * MediaPlayer does not also call its completion listener.
 */
package app.callbacks;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final int taskId;
    public final RecyclerView.ViewHolder holder;

    /**
     * The holder must be the subtype that matches taskId, or onError throws ClassCastException.
     */
    public MediaErrorListener(RecyclerView.ViewHolder holder, int taskId) {
        this.taskId = taskId;
        this.holder = holder;
    }

    @Override
    public final boolean onError(MediaPlayer mpVideo, int what, int extra) {
        int taskId = this.taskId;
        RecyclerView.ViewHolder holder = this.holder;
        switch (taskId) {
            case 0:
                ((VideoItemHolder) holder).prepared = false;
                return true;
            default:
                ((VideoFeedHolder) holder).loaded = false;
                return true;
        }
    }
}
