/*
 * Single-method callback that hands one string result back to its caller.
 */
package app.callbacks;

public interface ResultCallback { void onResult(String artist); }
