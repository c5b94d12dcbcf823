/*
 * Handles a tap on one speed chip in `PlaybackSpeedDialog`. It restyles every chip so that only
 * the tapped view is highlighted. If a callback is present, it sets that speed on the player held
 * by the callback, applies it and toasts the formatted value. The callback's `mode` picks the
 * host: 3 means `MainActivity` with a `VideoFeedHolder`, and every other mode means
 * `VideoFeedActivity` with a `VideoItemHolder`.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.VideoFeedActivity;

public final class SpeedClickListener implements View.OnClickListener {
    public final PlaybackSpeedDialog selector;
    public final ImageTask speedListener;
    public final float speed;

    public SpeedClickListener(PlaybackSpeedDialog selector, MultiCallback speedListener, float speed) {
        this.selector = selector; this.speedListener = speedListener; this.speed = speed;
    }

    @Override
    public void onClick(View v) {
        PlaybackSpeedDialog self = selector;
        for (View row : self.speedViews) {
            // Highlighting follows view identity (`row == v`), so exactly the tapped chip appears
            // selected.
            self.styleSpeedChip((TextView) row, row == v);
        }
        // With a null callback, the click changes only the chip styling.
        if (speedListener != null) {
            MultiCallback callback = (MultiCallback) speedListener;
            switch (callback.mode) {
                case 3: {
                    MainActivity activity = (MainActivity) callback.target;
                    VideoFeedHolder player = (VideoFeedHolder) callback.extra;
                    player.speed = speed;
                    player.applySpeed();
                    Toast.makeText(activity, "倍速 " + PlaybackSpeedDialog.formatSpeed(speed) + "x", Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    VideoFeedActivity activity = (VideoFeedActivity) callback.target;
                    VideoItemHolder player = (VideoItemHolder) callback.extra;
                    player.speed = speed;
                    player.applySpeed();
                    Toast.makeText(activity, "倍速 " + PlaybackSpeedDialog.formatSpeed(speed) + "x", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }
}
