/*
 * Mutable pair of an integer index and any object value.
 */
package app.callbacks;

public final class TaggedValue {
	public int index;
	public Object value;
}
