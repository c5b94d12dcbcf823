package tasks;

import app.callbacks.MultiCallback;

/**
 * Hands the result of a conversation delete to the messages list on the UI thread. Only kind 2
 * is used.
 */
public final class JudgeLinePose implements Runnable {
    public final MultiCallback callback;
    public final boolean deleted;
    public final int kind;

    public JudgeLinePose(MultiCallback callback, boolean deleted, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.deleted = deleted;
    }

    @Override
    public final void run() {
        callback.removeMessage(deleted);
    }
}
