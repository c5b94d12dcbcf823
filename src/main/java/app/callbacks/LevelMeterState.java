package app.callbacks;

/**
 * Mutable state of a level meter: a 60-slot sample buffer plus timing, level and position values.
 */
public final class LevelMeterState {
    /**
     * The buffer never grows; writers must keep index within 0..59.
     */
    public final double[] samples = new double[60];
    public boolean ready = false;
    public long startTime = 0;
    public double peak = 0.0;
    public double level = 0.0;
    public long lastTime = 0;
    public int index = 0;
    public int count = 0;
    public double average = 0.0;
}
