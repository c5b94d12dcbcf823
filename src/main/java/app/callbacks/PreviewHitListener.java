package app.callbacks;

/**
 * Told about the hits of a preview: a result code and a message.
 */
public interface PreviewHitListener {
    void notifyResult(int code, String msg);
}
