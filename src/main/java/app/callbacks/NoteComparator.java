/*
 * Orders items by ascending time with Double.compare. For example, times 1.5 and 0.25 give a
 * positive result, so 0.25 sorts first, and equal times compare as 0.
 */
package app.callbacks;

import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.ui.EditorView;

import java.util.Comparator;

// Kind 1 orders editor events through the target view; every other kind orders notes by time.
public final class NoteComparator implements Comparator {
    public final int kind;
    public final Object target;

    public NoteComparator(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                int i = 0;
                Note note = (Note) first;
                Note note2 = (Note) second;
                // The inner switch is on a constant 0, and both of its branches return the same
                // comparison.
                switch (i) {
                    case 0:
                        return Double.compare(note.time, note2.time);
                    default:
                        return Double.compare(note.time, note2.time);
                }
            case 1:
                // The target must be an EditorView or the cast throws. The start time comes from
                // the static getEventStartTime, applied to both arguments.
                EditorView editorView = (EditorView) this.target;
                editorView.getClass();
                return Double.compare(EditorView.getEventStartTime(first), EditorView.getEventStartTime(second));
            default:
                int i2 = 0;
                Note note3 = (Note) first;
                Note note4 = (Note) second;
                switch (i2) {
                    case 0:
                        return Double.compare(note3.time, note4.time);
                    default:
                        return Double.compare(note3.time, note4.time);
                }
        }
    }
}
