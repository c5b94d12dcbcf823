/*
 * Links field focus in the chart editor to its undo state: gaining focus calls snapshotChart and
 * losing it calls pushUndoSnapshot, so each push follows the snapshot taken when that field got
 * focus.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class ChartEditorFocusListener implements View.OnFocusChangeListener {
    public final ChartEditorActivity activity;

    public ChartEditorFocusListener(ChartEditorActivity chartEditorActivity) {
        this.activity = chartEditorActivity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        ChartEditorActivity activity = this.activity;
        if (hasFocus) {
            activity.snapshotChart();
        } else {
            activity.pushUndoSnapshot();
        }
    }
}
