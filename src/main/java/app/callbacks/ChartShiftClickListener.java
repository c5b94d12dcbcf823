/*
 * Applies the numbers typed into four edit fields to the chart editor's current box selection when
 * a button is clicked. A time offset and a value offset move every selected event. After the move,
 * the per-type event lists are re-sorted, the copy button is refreshed and the view is redrawn. A
 * box value and a box duration, if entered, are then handed to EditorView to set on the selection.
 * All chart state lives in the activity's editorView; this listener holds only the activity and
 * the four fields.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

import java.util.ArrayList;
import java.util.List;

    public final class ChartShiftClickListener implements View.OnClickListener {
            public final ChartEditorActivity editor;
            public final android.widget.EditText timeOffsetField;
            public final android.widget.EditText valueOffsetField;
            public final android.widget.EditText boxValueField;
            public final android.widget.EditText boxDurationField;

            public ChartShiftClickListener(ChartEditorActivity editor, android.widget.EditText timeOffsetField, android.widget.EditText valueOffsetField, android.widget.EditText boxValueField, android.widget.EditText boxDurationField) {
                this.editor = editor;
                this.timeOffsetField = timeOffsetField;
                this.valueOffsetField = valueOffsetField;
                this.boxValueField = boxValueField;
                this.boxDurationField = boxDurationField;
            }

            @Override
            public final void onClick(View v) {
                ChartEditorActivity activity = this.editor;
                android.widget.EditText timeField = this.timeOffsetField;
                android.widget.EditText valueField = this.valueOffsetField;
                android.widget.EditText valField = this.boxValueField;
                android.widget.EditText durField = this.boxDurationField;
                // Both offsets are parsed on every click, even when only the box fields are
                // filled. When both offsets are zero, the whole shift block is skipped.
                double msDelta = ChartEditorActivity.parseInput(timeField);
                double valDelta = ChartEditorActivity.parseInput(valueField);
                if (msDelta != 0 || valDelta != 0) {
                    ArrayList selected = activity.editorView.boxEventSelection;
                    if (!selected.isEmpty()) {
                        // The snapshot is taken only when the view has a listener, and before any
                        // event changes, so it sees the positions as they were before this shift.
                        if (activity.editorView.listener != null) ((ChartEditorActivity) activity.editorView.listener).snapshotChart();
                        // Shift every selected event in time, and in value when a value delta is given.
                        for (int i = 0; i < selected.size(); ++i) {
                            Object o = selected.get(i);
                            if (o == null) continue;
                            // ChartParams entries carry only a time, so the value offset is
                            // ignored for them. A result below zero is clamped to 0.
                            if (o instanceof com.ralvetix.landelor.game.ChartParams) {
                                com.ralvetix.landelor.game.ChartParams tp = (com.ralvetix.landelor.game.ChartParams) o;
                                tp.time = Math.max(0, tp.time + msDelta);
                            } else {
                                // Start and end are clamped separately. With start 300, end 800
                                // and an offset of -500, start becomes 0 and end 300, so the event
                                // shortens instead of sliding past zero. Values are shifted
                                // without any bound.
                                EditorView.setEventStartTime(Math.max(0, EditorView.getEventStartTime(o) + msDelta), o);
                                EditorView.setEventEndTime(Math.max(0, EditorView.getEventEndTime(o) + msDelta), o);
                                if (valDelta != 0) {
                                    EditorView.setEventStartValue(EditorView.getEventStartValue(o) + valDelta, o);
                                    EditorView.setEventEndValue(EditorView.getEventEndValue(o) + valDelta, o);
                                }
                            }
                        }
                        // Only the selected events moved, so their order against unselected events
                        // may have changed. Each of the eight per-type lists named by
                        // EVENT_MODES[0..7] is therefore re-sorted.
                        for (int ci = 0; ci < 8; ++ci) {
                            List lst = activity.editorView.getEventsOfType(EditorView.EVENT_MODES[ci]);
                            if (lst instanceof List) activity.editorView.sortEvents(lst);
                        }
                        if (activity.editorView.listener != null) ((ChartEditorActivity) activity.editorView.listener).refreshCopyButton();
                        activity.editorView.invalidate();
                    }
                }
                // The box value and duration are applied independently of the shift and of each
                // other, and only when their field holds non-blank text. This runs even when the
                // offsets are zero or the selection is empty.
                if (!valField.getText().toString().trim().isEmpty()) {
                    activity.editorView.setBoxEventsValue(ChartEditorActivity.parseInput(valField));
                }
                if (!durField.getText().toString().trim().isEmpty()) {
                    activity.editorView.setBoxEventsDuration(ChartEditorActivity.parseInput(durField));
                }
            }
        }
