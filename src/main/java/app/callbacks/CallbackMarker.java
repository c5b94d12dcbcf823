package app.callbacks;

/**
 * Marker interface; it declares no members.
 */
public interface CallbackMarker {
}
