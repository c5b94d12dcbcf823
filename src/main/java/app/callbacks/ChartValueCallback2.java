/*
 * Applies a typed number to a LineEvent in the chart editor. The text is parsed as a double and
 * passed through EditorView.clamp, with bounds -180 to 180 for kind 0 and -1 to 1 for any other
 * kind. The result is written to both start and end, and the editor view is redrawn.
 */
package app.callbacks;

import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

public final class ChartValueCallback2 implements ResultCallback {
    public final int kind;
    public final ChartEditorActivity chartEditor;
    public final LineEvent lineEvent;

    public ChartValueCallback2(ChartEditorActivity chartEditor, LineEvent lineEvent, int kind) {
        this.kind = kind;
        this.chartEditor = chartEditor;
        this.lineEvent = lineEvent;
    }

    @Override
    public final void onResult(String value) {
        int kind = this.kind;
        ChartEditorActivity chartEditor = this.chartEditor;
        LineEvent lineEvent = this.lineEvent;
        switch (kind) {
            case 0: {
                chartEditor.getClass();
                try {
                    // Text that does not parse, or a null value, throws before anything is
                    // assigned, so the event and the view stay unchanged.
                    lineEvent.end = lineEvent.start = EditorView.clamp(Double.parseDouble(value), -180.0, 180.0);
                    chartEditor.editorView.invalidate();
                } catch (Exception exception) {}
                return;
            }
            default: {
                chartEditor.getClass();
                try {
                    lineEvent.end = lineEvent.start = EditorView.clamp(Double.parseDouble(value), -1.0, 1.0);
                    chartEditor.editorView.invalidate();
                } catch (Exception exception) {}
            }
        }
    }
}
