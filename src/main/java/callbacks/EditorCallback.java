package callbacks;

/**
 * The editor view's free-preview wizard listener; the view casts it back to the ActivityRef that
 * holds the editor activity.
 */
public interface EditorCallback {
}
