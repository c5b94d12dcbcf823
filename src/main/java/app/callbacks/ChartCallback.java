package app.callbacks;

/**
 * Empty marker interface that declares no methods.
 */
public interface ChartCallback {
}
