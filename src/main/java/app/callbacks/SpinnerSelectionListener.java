/*
 * Spinner listener for the chart editor whose target type depends on the mode. Mode 0 stores the
 * selected position in a ChartParams and redraws the editor view. Other modes parse the selected
 * adapter item as an integer and pass it to setSubdivision. Clearing the selection does nothing.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ralvetix.landelor.game.ChartParams;
import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ChartEditorActivity editor;
    public final Object target;
    public final int mode;

    public SpinnerSelectionListener(int mode, ChartEditorActivity editor, Object target) {
        this.mode = mode;
        this.editor = editor;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int mode = this.mode;
        ChartEditorActivity editor = this.editor;
        Object target = this.target;

        switch (mode) {
            case 0:
                ((ChartParams) target).selectedIndex = position;
                editor.editorView.invalidate();
                return;
            default:
                // Items must be integer text; for example, "4" sets subdivision 4, while
                // non-numeric text throws NumberFormatException.
                editor.editorView.setSubdivision(Integer.parseInt(((ArrayAdapter) target).getItem(position).toString()));
                return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
