/*
 * Confirms a dialog that deletes, from the chart editor, every event except the selected one. It
 * acts only when the editor has a current line and a selected object. In that case it snapshots
 * the chart, removes the other non-trivial events across the event types, clears the box selection
 * and works out the selected index again. It then refreshes the activity's copy button and event
 * editor. The toast shows whether or not anything was deleted.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

import java.util.List;

public final class DeleteOtherEventsListener implements DialogInterface.OnClickListener {
    public final ChartEditorActivity activity;

    public DeleteOtherEventsListener(ChartEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChartEditorActivity self = activity;
        EditorView view = self.editorView;
        // Without a current line or a selected object, nothing is removed, but the toast below
        // still appears.
        if (view.getCurrentLine() != null && view.selectedObj != null) {
            // The snapshot is taken before any removal, so it holds the chart as it was before the
            // delete.
            if (view.listener != null) ((ChartEditorActivity) view.listener).snapshotChart();
            // Sweeps the first eight entries of `EVENT_MODES`, one event list per type.
            for (int t = 0; t < 8; t++) {
                List<?> evs = view.getEventsOfType(EditorView.EVENT_MODES[t]);
                if (evs instanceof List) {
                    // Walks backwards so that `remove(i)` does not shift indices still to be
                    // visited. Trivial events and the selected object are kept.
                    for (int i = evs.size() - 1; i >= 0; i--) {
                        Object ev = evs.get(i);
                        if (ev != null && ev != view.selectedObj && !EditorView.isTrivialEvent(ev)) evs.remove(i);
                    }
                }
            }
            // Box selections may refer to removed events, so both the selection and its modes are
            // emptied.
            view.boxEventSelection.clear(); view.boxEventModes.clear();
            int idx = -1;
            if (view.selectedObj != null) {
                List<?> list = view.getEventsOfType(view.selectedMode);
                // Removal shifts list positions, so the index is looked up again. If the object is
                // absent, `indexOf` gives -1 and that becomes `selectedIndex`.
                if (list instanceof List) idx = list.indexOf(view.selectedObj);
            }
            view.selectedIndex = idx;
            if (view.listener != null) {
                ((ChartEditorActivity) view.listener).refreshCopyButton();
                ((ChartEditorActivity) view.listener).showEventEditor(view.selectedMode, view.selectedIndex);
            }
            view.invalidate();
        }
        Toast.makeText(self, "已删除其他事件", Toast.LENGTH_SHORT).show();
    }
}
