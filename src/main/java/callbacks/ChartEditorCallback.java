package callbacks;

/**
 * The editor view's listener: the chart editor activity that receives the view's edits and
 * selections (EditorView casts it back to ChartEditorActivity).
 */
public interface ChartEditorCallback {
}
