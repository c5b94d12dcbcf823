package app.listeners;

/** Marks the holder of a calibration screen. */
public interface CalibrationListener {
}
