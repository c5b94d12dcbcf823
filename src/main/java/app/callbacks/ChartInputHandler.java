package app.callbacks;

import com.ralvetix.landelor.game.ChartParams;
import com.ralvetix.landelor.ui.ChartEditorActivity;

/**
 * {@link ResultCallback} bound to a {@link ChartEditorActivity} and the chart parameters it edits,
 * applying typed input to them and redrawing the editor.
 *
 * <p>Variants, selected by an integer code:
 * <ul>
 *   <li><b>0</b> – stores the typed string as the name and redraws.</li>
 *   <li>any other – parses the typed string as a double and stores it as the offset; input that
 *       is not a number is ignored.</li>
 * </ul>
 */
public final class ChartInputHandler implements ResultCallback {

    public final ChartParams target;
    public final int mode;
    public final ChartEditorActivity activity;

    public ChartInputHandler(ChartEditorActivity chartEditorActivity, ChartParams chartParams, int mode) {
        this.mode = mode;
        this.activity = chartEditorActivity;
        this.target = chartParams;
    }

    @Override
    public final void onResult(String value) {
        // Only code 0 is told apart; every other code edits the offset, so a new mode needs its
        // own case ahead of default.
        switch (this.mode) {
            case 0:
                this.target.name = value;
                this.activity.editorView.invalidate();
                return;
            default:
                try {
                    // Null or non-numeric text makes parseDouble throw, so the offset stays
                    // unchanged and no redraw happens.
                    this.target.offset = Double.parseDouble(value);
                    this.activity.editorView.invalidate();
                } catch (Exception e) {
                    // Input that is not a number is ignored
                }
        }
    }
}
