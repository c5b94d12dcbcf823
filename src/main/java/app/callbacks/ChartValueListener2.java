/*
 * Takes text entered in the chart editor, parses it as a double and writes it as a time. Type 0
 * sets ChartParams.time, and type 1 sets an event's start time through EditorView. After either
 * write, the event list for the line and index is re-sorted with ChartScoreComparator so it
 * follows the new time, and the editor view redraws. The two constructors differ only in the order
 * of index and line, which sets the type.
 */
package app.callbacks;

import com.ralvetix.landelor.game.ChartParams;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

import java.util.Collections;
import java.util.List;

public final class ChartValueListener2 implements ResultCallback {
    public final int type;
    public final ChartEditorActivity editor;
    public final Object target;
    public final JudgeLine line;
    public final int index;

    public ChartValueListener2(ChartEditorActivity editor, ChartParams target, JudgeLine line, int index) {
        this.type = 0;
        this.editor = editor;
        this.target = target;
        this.line = line;
        this.index = index;
    }

    public ChartValueListener2(ChartEditorActivity editor, Object target, int index, JudgeLine line) {
        this.type = 1;
        this.editor = editor;
        this.target = target;
        this.index = index;
        this.line = line;
    }

    @Override
    public void onResult(String in) {
        switch (this.type) {
            case 0: {
                ChartParams params = (ChartParams) this.target;
                ChartEditorActivity editor = this.editor;
                try {
                    // Parsing happens before the write, so text that is not a number throws,
                    // leaves the value unchanged and skips the sort and the redraw.
                    params.time = Double.parseDouble(in);
                    List eventList = ChartEditorActivity.eventListOf(this.line, this.index);
                    // A null event list fails the instanceof test, so sorting is skipped but the
                    // redraw still happens.
                    if (eventList instanceof List) {
                        Collections.sort(eventList, new ChartScoreComparator(editor, 0));
                    }
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                Object event = this.target;
                ChartEditorActivity editor = this.editor;
                try {
                    EditorView.setEventStartTime(Double.parseDouble(in), event);
                    List eventList = ChartEditorActivity.eventListOf(this.line, this.index);
                    if (eventList instanceof List) {
                        Collections.sort(eventList, new ChartScoreComparator(editor, 0));
                    }
                    editor.editorView.invalidate();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
