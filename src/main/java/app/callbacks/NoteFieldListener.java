/*
 * Writes one edited value back to a note in the chart editor. field chooses which property a text
 * input sets, and the boolean callback sets isFake. After a change the editor view is invalidated
 * so it redraws. For isFake and for fields 4 and above, copyNoteDefaults is then called with the
 * note.
 */
package app.callbacks;

import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class NoteFieldListener implements ResultCallback, BoolCallback {
    public final int field;
    public final ChartEditorActivity editor;
    public final Note note;

    public NoteFieldListener(ChartEditorActivity editor, Note note, int field) {
        this.field = field;
        this.editor = editor;
        this.note = note;
    }

    @Override
    public final void onResult(boolean isFake) {
        ChartEditorActivity editor = this.editor;
        Note note = this.note;
        note.isFake = isFake;
        editor.editorView.invalidate();
        editor.copyNoteDefaults(note);
    }

    @Override
    public final void onResult(String input) {
        int i = this.field;
        ChartEditorActivity editor = this.editor;
        Note note = this.note;
        switch (i) {
            case 0:
                // Exact, case-sensitive matches map Hold to 3, Drag to 2 and Flick to 4; anything
                // else, null included, becomes 1.
                note.type = "Hold".equals(input) ? 3 : "Drag".equals(input) ? 2 : "Flick".equals(input) ? 4 : 1;
                editor.editorView.invalidate();
                break;
            case 1:
                // The numeric fields swallow parse errors, so text such as abc leaves the note
                // unchanged and skips the redraw.
                try {
                    note.time = Double.parseDouble(input);
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    // Clamped at zero, so -2 stores 0.0.
                    note.holdTime = Math.max(0.0, Double.parseDouble(input));
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                break;
            case 3:
                try {
                    note.positionX = Double.parseDouble(input);
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                break;
            case 4:
                try {
                    // Clamped to at least 0.01, so 0 stores 0.01.
                    note.speed = Math.max(0.01, Double.parseDouble(input));
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                // This runs even when parsing failed, unlike the time, hold time and position
                // cases.
                editor.copyNoteDefaults(note);
                break;
            case 5:
                try {
                    // The input is parsed as a double and then narrowed to float.
                    note.size = (float) Double.parseDouble(input);
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                editor.copyNoteDefaults(note);
                break;
            case 6:
                try {
                    note.alpha = (float) Double.parseDouble(input);
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                editor.copyNoteDefaults(note);
                break;
            case 7:
                try {
                    note.visibleTime = (float) Double.parseDouble(input);
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                editor.copyNoteDefaults(note);
                break;
            // Covers field 8 and any other value, and writes yOffset.
            default:
                try {
                    note.yOffset = (float) Double.parseDouble(input);
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                editor.copyNoteDefaults(note);
                break;
        }
    }
}
