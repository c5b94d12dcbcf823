package app.callbacks;

/**
 * {@link Runnable} that runs deferred {@link PlaybackSeekListener} work.
 *
 * <p>Variants, selected by an integer code:
 * <ul>
 *   <li><b>0</b> – calls {@code autoHideControls()}.</li>
 *   <li>any other – calls {@code hideSeekOverlay()}.</li>
 * </ul>
 */
public final class TaskRunner implements Runnable {
    public final PlaybackSeekListener task;

    public final int mode;

    public TaskRunner(PlaybackSeekListener autoHide, int mode) {
        this.mode = mode;
        this.task = autoHide;
    }

    @Override
    public final void run() {
        // Only code 0 auto-hides the controls; every other code hides the seek overlay, so a new
        // behaviour needs its own case.
        switch (this.mode) {
            case 0:
                this.task.autoHideControls();
                return;
            default:
                this.task.hideSeekOverlay();
        }
    }
}
