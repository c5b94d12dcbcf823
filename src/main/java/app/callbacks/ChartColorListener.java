/*
 * Parses a text result as a double and writes it into one start value of the target, chosen by
 * kind, then redraws the chart editor. Kinds 0, 1 and any other value besides 2 set the green,
 * blue or red start only when the target is a ColorEvent. Kind 2 passes the value and target to
 * EditorView.setEventStartValue. A parse failure is swallowed, so bad input changes nothing and
 * skips the redraw.
 */
package app.callbacks;

import com.ralvetix.landelor.game.ColorEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

public final class ChartColorListener implements ResultCallback {
    public final ChartEditorActivity activity;
    /**
     * The object edited by onResult; it may be any type, and only the ColorEvent check decides
     * whether the colour branches write to it.
     */
    public final Object target;
    // 0: green, 1: blue, 2: value passed to the editor, otherwise: red
    public final int kind;

    public ChartColorListener(int kind, ChartEditorActivity activity, Object target) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onResult(String input) {
        ChartEditorActivity activity = this.activity;
        Object target = this.target;
        switch (kind)
        {
            case 0:
                try {
                    // For example, "0.75" parses to 0.75 and is stored as 0.75f; "abc" throws
                    // NumberFormatException, the catch swallows it, and invalidate is never
                    // reached.
                    double value = Double.parseDouble(input);
                    if (target instanceof ColorEvent) ((ColorEvent) target).startG = (float) value;
                    activity.editorView.invalidate();
                } catch (Exception ignore) {}
                break;
            case 1:
                try {
                    double value = Double.parseDouble(input);
                    if (target instanceof ColorEvent) ((ColorEvent) target).startB = (float) value;
                    activity.editorView.invalidate();
                } catch (Exception ignore) {}
                break;
            case 2:
                try {
                    // The target is passed through unchecked, so EditorView decides what kind of
                    // object it accepts.
                    EditorView.setEventStartValue(Double.parseDouble(input), target);
                    activity.editorView.invalidate();
                } catch (Exception ignore) {}
                break;
            default:
                try {
                    double value = Double.parseDouble(input);
                    if (target instanceof ColorEvent) ((ColorEvent) target).startR = (float) value;
                    activity.editorView.invalidate();
                } catch (Exception ignore) {}
                break;
        }
    }
}
