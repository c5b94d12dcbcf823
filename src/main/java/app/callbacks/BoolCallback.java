/*
 * Single-method callback that hands back one boolean outcome, named saved.
 */
package app.callbacks;

public interface BoolCallback {
    void onResult(boolean saved);
}
