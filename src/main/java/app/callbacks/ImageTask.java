package app.callbacks;

/**
 * Marks a callback that a playback-speed chip hands its choice to (SpeedClickListener casts it back to
 * MultiCallback).
 */
public interface ImageTask {
}
