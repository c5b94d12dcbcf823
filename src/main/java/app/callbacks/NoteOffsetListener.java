/*
 * Applies a batch edit to a list of notes on click. Time and horizontal position are shifted by
 * the parsed offsets. Speed, size, alpha, visible time and y offset are overwritten only when
 * their field has non-blank text. The chart is snapshotted before the change and pushUndoSnapshot
 * follows it, with the editor view invalidated in between so it redraws.
 */
package app.callbacks;

import android.view.View;
import android.widget.EditText;

import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.ui.ChartEditorActivity;

import java.util.ArrayList;
import java.util.List;

public final class NoteOffsetListener implements View.OnClickListener {
    public final ChartEditorActivity activity;

    public final EditText yOffsetInput;

    public final EditText visibleTimeInput;

    public final EditText alphaInput;

    public final EditText sizeInput;

    public final EditText speedInput;

    public final List notes;

    public final EditText positionOffsetInput;


    public final EditText timeOffsetInput;

    public NoteOffsetListener(ChartEditorActivity activity, EditText timeOffsetInput, EditText positionOffsetInput, ArrayList notes, EditText speedInput, EditText sizeInput, EditText alphaInput, EditText visibleTimeInput, EditText yOffsetInput) {
        this.activity = activity;
        this.timeOffsetInput = timeOffsetInput;
        this.positionOffsetInput = positionOffsetInput;
        this.notes = notes;
        this.speedInput = speedInput;
        this.sizeInput = sizeInput;
        this.alphaInput = alphaInput;
        this.visibleTimeInput = visibleTimeInput;
        this.yOffsetInput = yOffsetInput;
    }

    @Override
    public final void onClick(View view) {
        activity.snapshotChart();
        // Both offsets are parsed once, outside the loop, so every note gets the same shift. For
        // example, a time offset of 0.5 moves notes at 4.0 and 6.0 to 4.5 and 6.5.
        double timeOffset = ChartEditorActivity.parseInput(timeOffsetInput);
        double positionOffset = ChartEditorActivity.parseInput(positionOffsetInput);
        // Null entries in the list are skipped.
        for (Note note : (List<Note>) notes) {
            if (note != null) {
                note.time += timeOffset;
                note.positionX += positionOffset;
                // A field with only whitespace counts as blank, and that note property is left
                // unchanged.
                if (!speedInput.getText().toString().trim().isEmpty()) {
                    // Speed is clamped to at least 0.01; an input of 0 or -2 stores 0.01.
                    note.speed = Math.max(0.01d, (float) ChartEditorActivity.parseInput(speedInput));
                }
                if (!sizeInput.getText().toString().trim().isEmpty()) {
                    note.size = (float) ChartEditorActivity.parseInput(sizeInput);
                }
                if (!alphaInput.getText().toString().trim().isEmpty()) {
                    note.alpha = (float) ChartEditorActivity.parseInput(alphaInput);
                }
                if (!visibleTimeInput.getText().toString().trim().isEmpty()) {
                    note.visibleTime = (float) ChartEditorActivity.parseInput(visibleTimeInput);
                }
                if (!yOffsetInput.getText().toString().trim().isEmpty()) {
                    note.yOffset = (float) ChartEditorActivity.parseInput(yOffsetInput);
                }
            }
        }
        ChartEditorActivity activity2 = activity;
        activity2.editorView.invalidate();
        activity2.pushUndoSnapshot();
    }
}
