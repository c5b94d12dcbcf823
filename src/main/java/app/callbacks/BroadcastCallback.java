package app.callbacks;

/**
 * Marks a MultiCallback used as a broadcast callback; it declares no methods.
 */
public interface BroadcastCallback {
}
