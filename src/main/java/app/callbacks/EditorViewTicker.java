/*
 * Drives one EditorView. In mode 0 it reposts itself every 16 ms to scroll the timeline while a
 * drag stays within 100 pixels of the top edge, and the loop ends by clearing autoScrolling. Any
 * other mode turns a held preview touch into a rotate gesture anchored at the touch angle.
 */
package app.callbacks;

import com.ralvetix.landelor.ui.EditorView;

/** Mode 0 keeps scrolling the editor timeline while a drag is held near the top edge; otherwise finishes a long press. */
public final class EditorViewTicker implements Runnable {
    public final int mode;
    public final EditorView view;

    public EditorViewTicker(EditorView editorView, int mode) {
        this.mode = mode;
        view = editorView;
    }

    @Override public void run() {
        EditorView v = view;
        switch (mode) {
            case 0: {
                // Scrolling continues only while autoScrolling is set and either a type-3 note is
                // held in touch mode 3 or a pending event is dragged in touch mode 11; otherwise
                // the flag is cleared and the loop stops.
                if (!v.autoScrolling
                        || !(v.touchMode == 3 && v.selectedNote != null && v.selectedNote.type == 3
                        || v.touchMode == 11 && v.pendingEvent != null)) { v.autoScrolling = false; return; }
                float overflow = 100f - v.lastTouchY;
                // A touch at or below y 100, or a zoom of zero or less, ends the loop; this also
                // avoids dividing by zero.
                if (overflow <= 0f || v.zoom <= 0.0) { v.autoScrolling = false; return; }
                // The step is at most 16 / zoom per tick; for example, lastTouchY 50 and zoom 2 give
                // 0.5 * 16 / 2 = 4.
                double speed = Math.min(1f, overflow / 100f) * 16f / v.zoom;
                // viewStartBeat is never moved below 0.
                v.viewStartBeat = Math.max(0.0, v.viewStartBeat + speed);
                // The held note length or the dragged value is recomputed because the same touch
                // point now maps to a later beat.
                if (v.touchMode == 3) v.updateHoldLength(v.lastTouchY);
                else v.applyDragValue(v.lastTouchX, v.lastTouchY);
                v.invalidate();
                v.postDelayed(this, 16L);
                return;
            }
            default: {
                v.holdTask = null;
                v.previewTouchMode = 5;
                int w = EditorView.widthOf(v);
                int h = EditorView.heightOf(v);
                // The centre's y is flipped with 1.0 minus the coordinate, because these
                // coordinates grow upward while screen y grows downward.
                float cx = (float) ((v.baseX + v.previewPanX) * w);
                float cy = (float) ((1.0 - (v.baseY + v.previewPanY)) * h);
                v.previewRotateAnchor = (float) Math.toDegrees(Math.atan2(
                        v.previewTouchDownY - cy, v.previewTouchDownX - cx));
                EditorView.vibrate(v);
                v.invalidate();
                return;
            }
        }
    }
}
