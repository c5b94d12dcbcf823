package app.callbacks;

/** Forwards each text update to the wrapped result callback. */
public final class BridgeCallback extends TextChangedWatcher {
    public final ResultCallback delegate;

    public BridgeCallback(ResultCallback value) { delegate = value; }

    /**
     * Every update is passed on unchanged, including repeats.
     */
    @Override public void onTextUpdated(String value) { delegate.onResult(value); }
}
