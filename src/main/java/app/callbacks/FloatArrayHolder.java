/*
 * Mutable holder pairing a float array with a separate int count.
 */
package app.callbacks;

public final class FloatArrayHolder {
    public float[] values;
    public int count;
}
