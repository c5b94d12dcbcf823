/*
 * Runs one of two jobs, chosen by the origin argument stored as mode. Mode 0 starts native audio
 * only when the renderer still reports the value as the current intro generation. Any other mode
 * writes the value as progress into the editor's progress dialog while it is showing.
 */
package app.callbacks;

import android.app.Dialog;

import com.ralvetix.landelor.audio.NativeAudioEngine;
import com.ralvetix.landelor.game.GameRenderer;
import com.ralvetix.landelor.ui.ChartEditorActivity;

/** Starts audio once the given intro generation is still current, or updates the progress dialog. */
public final class ChartEditorTask2 implements Runnable {
    public final int mode;
    public final ChartEditorActivity editor;
    public final int value;

    /**
     * The second argument is the value and the third selects the mode, so callers must pass them
     * in that order.
     */
    public ChartEditorTask2(ChartEditorActivity activity, int progress, int origin) {
        mode = origin;
        editor = activity;
        value = progress;
    }

    @Override public void run() {
        int stage = mode;
        ChartEditorActivity activity = editor;
        int v = value;
        switch (stage) {
            case 0: {
                GameRenderer renderer = activity.renderer;
                // A task carrying an older generation number fails this check and does nothing.
                if (renderer != null && renderer.isIntroGenerationCurrent(v))
                    NativeAudioEngine.start();
                return;
            }
            default: {
                // Any exception while reading or updating the dialog is swallowed, so a failed
                // progress update ends the task without effect.
                try {
                    Dialog dialog = activity.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        activity.progressDialog.setProgress(v);
                    }
                } catch (Exception ignored) {}
                return;
            }
        }
    }
}
