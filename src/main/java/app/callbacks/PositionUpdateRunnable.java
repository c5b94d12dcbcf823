/*
 * Runnable that puts an EditorView into touch mode 7 at the stored point, clears createArmed,
 * records x and y as the box start, vibrates and redraws.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.EditorView;

public final class PositionUpdateRunnable implements Runnable {
    public final EditorView view;
    public final float x;
    public final float y;

    public PositionUpdateRunnable(EditorView editorView, float x, float y) {
        this.view = editorView;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        view.touchMode = 7;
        view.createArmed = false;
        view.boxStartX = this.x;
        view.boxStartY = this.y;
        EditorView.vibrate(view);
        view.invalidate();
    }
}
