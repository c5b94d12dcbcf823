/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package app.callbacks;

public interface Marker {
}
