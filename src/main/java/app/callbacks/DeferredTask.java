package app.callbacks;

/** Runs one of two deferred actions on the seek listener. */
public final class DeferredTask implements Runnable {
    public final int mode;
    public final PlaybackSeekListener task;

    public DeferredTask(PlaybackSeekListener runnableTarget, int mode) {
        this.mode = mode;
        task = runnableTarget;
    }

    @Override public void run() {
        switch (mode) {
            // Mode 0 hides the overlay, and any other mode dims the controls.
            case 0: task.hideSeekOverlay(); return;
            default: task.autoHideControls(); return;
        }
    }
}
