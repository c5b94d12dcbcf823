package app.callbacks;

/** Told of a settings slider's value; fromUser is false when code set the value. */
public interface ValueListener {
    void onSliderChanged(float value, boolean fromUser);
}
