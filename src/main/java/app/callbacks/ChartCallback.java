package app.callbacks;

/**
 * Receives the outcome of a send: whether it succeeded, and a message (empty for the default text).
 */
public interface ChartCallback {
    void notifyResult(boolean success, String message);
}
