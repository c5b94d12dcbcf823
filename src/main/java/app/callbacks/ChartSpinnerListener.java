/*
 * Reacts to a spinner choice in the chart editor by writing a value into the payload object and
 * redrawing the editor view. Position 7 writes EditorConstants.DEFAULT_VALUE and reveals the extra
 * parameter panel. Every other position is passed to applyEasing and hides that panel.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvetix.landelor.game.EditorConstants;
import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class ChartSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final ChartEditorActivity editor;
    /**
     * Object the chosen value is written into; its type is left to the EditorConstants methods
     * that receive it.
     */
    public final Object payload;
    public final LinearLayout panel;

    public ChartSpinnerListener(ChartEditorActivity editor, Object payload, LinearLayout panel) {
        this.editor = editor;
        this.payload = payload;
        this.panel = panel;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ChartEditorActivity activity = editor;
        LinearLayout layout = panel;

        switch (position) {
            case 7: // 第 7 项显示额外的参数面板
                EditorConstants.applyValue(payload, EditorConstants.DEFAULT_VALUE);
                activity.editorView.invalidate();
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                // Every other position maps through applyEasing and hides the panel left open by an
                // earlier choice of 7.
                EditorConstants.applyEasing(position, payload);
                activity.editorView.invalidate();
                layout.setVisibility(View.GONE);
        }
    }

}
