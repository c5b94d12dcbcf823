/*
 * Handles chart editor switch toggles in two modes: mode 0 wraps a BoolCallback in undo snapshots,
 * and every other mode toggles the line interval setting and the EditText that holds it. The
 * payload's type depends on mode, so a listener built with the wrong payload fails its cast.
 */
package app.callbacks;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class ChartSwitchListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        public final int mode;
        public final Object payload;
        public final ChartEditorActivity activity;

        public ChartSwitchListener(int mode, ChartEditorActivity activity, Object payload) {
            this.mode = mode;
            this.activity = activity;
            this.payload = payload;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ChartEditorActivity editor = this.activity;
            Object value = this.payload;

            switch (this.mode) {
                case 0:
                    BoolCallback callback = (BoolCallback) value;
                    // The chart is snapshotted before the callback changes it and the undo entry
                    // is pushed after, so one undo step reverts exactly this toggle.
                    editor.snapshotChart();
                    callback.onResult(isChecked);
                    editor.pushUndoSnapshot();
                    break;

                default:
                    EditText foldEdit = (EditText) value;
                    editor.lineIntervalEnabled = isChecked;
                    if (foldEdit != null) {
                        foldEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        // The interval is re-read from the field on each toggle, so turning it on
                        // picks up text typed earlier; text that fails to parse gives 0.0.
                        String text = foldEdit.getText().toString();
                        double interval = 0.0;
                        if (text != null) {
                            try {
                                interval = Double.parseDouble(text.trim());
                            } catch (Exception ignored) {}
                        }
                        editor.lineInterval = interval;
                    }
                    break;
            }
        }
    }
