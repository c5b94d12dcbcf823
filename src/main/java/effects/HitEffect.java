package effects;

/**
 * One hit effect of the editor preview: where the note was hit, the preview tick's clock time in
 * milliseconds, and whether it was a hold's tail; EditorView keeps the most recent 80.
 */
public final class HitEffect {
    public final float x;
    public final float y;
    public final long time;
    public final boolean isHold;

    public HitEffect(float x, float y, long time, boolean isHold) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.isHold = isHold;
    }
}
