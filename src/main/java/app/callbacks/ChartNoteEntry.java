/*
 * Mutable holder pairing a chart Note with an index and a ratio.
 */
package app.callbacks;

import com.ralvetix.landelor.game.Note;

public final class ChartNoteEntry {
    public int index;
    public Note note;
    public double ratio;
}
