package app.callbacks;

import com.ralvetix.landelor.ui.PlayActivity;

import java.util.concurrent.Callable;

/**
 * {@link Callable} bound to a {@link PlayActivity}.
 *
 * <p>Variants, selected by an integer code:
 * <ul>
 *   <li><b>0</b> – returns {@link PlayActivity#loadInBackground(PlayActivity)}'s result.</li>
 *   <li>any other – returns {@link PlayActivity#prepareInBackground(PlayActivity)}'s result.</li>
 * </ul>
 */
public final class ActivityCallable implements Callable {
    public final PlayActivity activity;
    public final int mode;

    public ActivityCallable(PlayActivity playActivity, int mode) {
        this.mode = mode;
        this.activity = playActivity;
    }

    @Override
    public final Object call() {
        // Only code 0 selects loadInBackground; anything else prepares instead. Either runs on the
        // thread calling call(), and any exception reaches that caller.
        switch (this.mode) {
            case 0:
                return PlayActivity.loadInBackground(this.activity);
            default:
                return PlayActivity.prepareInBackground(this.activity);
        }
    }
}
