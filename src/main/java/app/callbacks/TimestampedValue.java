/*
 * Immutable pair of a long timestamp and a float value.
 */
package app.callbacks;

public final class TimestampedValue {
		public final long timestamp;
		public final float value;
		public TimestampedValue(long t, float v) { this.timestamp = t; this.value = v; }
	}
