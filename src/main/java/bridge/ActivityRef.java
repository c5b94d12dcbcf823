package bridge;

import callbacks.EditorCallback;

/**
 * Holds a screen (MainActivity for the profile tab's drawer, ChartEditorActivity for the editor's
 * wizard) so that a listener can reach it later; kind tells which. activity and target are the same object.
 */
public final class ActivityRef implements EditorCallback {
    public final Object activity;
    public final Object target;
    public final int kind;

    public ActivityRef(Object activity, int kind) {
        this.activity = activity;
        this.target = activity;
        this.kind = kind;
    }
}
