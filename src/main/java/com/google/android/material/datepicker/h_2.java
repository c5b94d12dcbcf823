package com.google.android.material.datepicker;

import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

import java.util.List;

/**
 * Long press (450 ms) on an event point of the editor's single-type event view: the event at
 * index is deleted, with an undo snapshot first.
 */
public final class h_2 implements Runnable {
    public final EditorView view;
    public final int index;
    public final int kind;

    public h_2(EditorView view, int index, int kind) {
        this.view = view;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EditorView v = view;
        v.longPressTask = null;
        List events = v.getCurrentEvents();
        if (events == null || index < 0 || index >= events.size()) return;
        if (v.listener != null) ((ChartEditorActivity) v.listener).snapshotChart();
        events.remove(index);
        v.selectedIndex = -1;
        v.touchMode = 0;
        EditorView.vibrate(v);
        if (v.listener != null) {
            ((ChartEditorActivity) v.listener).refreshCopyButton();
            ((ChartEditorActivity) v.listener).showEventTrackHint();
        }
        v.invalidate();
    }
}
