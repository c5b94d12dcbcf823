/*
 * Fixes a spark's origin and lifetime, and draws four random directions in [0, 360) degrees and
 * four speeds in [185, 265).
 */
package app.callbacks;

public final class RandomSpark {
	public final float x, y;
	public final long lifetime;

	public final float[] angles = new float[4];
	public final float[] speeds = new float[4];

	public RandomSpark(float x, float y, long lifetime, java.util.Random random) {
		this.x = x;
		this.y = y;
		this.lifetime = lifetime;
		int i = 0;
		while (i < 4) {
			this.angles[i] = random.nextFloat() * 360.0f;
			this.speeds[i] = 185.0f + (80 * random.nextFloat());
			i++;
		}
	}
}
