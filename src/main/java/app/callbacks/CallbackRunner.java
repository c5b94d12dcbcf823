package app.callbacks;

/**
 * Reports a failed send to the target callback.
 */
public final class CallbackRunner implements Runnable {

    public final ChartCallback target;
    public final int kind;

    public CallbackRunner(ChartCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The empty message makes the target use its default failure text.
     */
    @Override public void run() {
        target.notifyResult(false, "");
    }
}
