/*
 * Plays two renderers one after the other as a single animation. Frames below splitFrame go to the
 * ChartRenderer; later frames go to the ResultCardRenderer, with its frame count restarted at
 * zero. On the last chart frame the picture is also rendered into an offscreen bitmap and kept,
 * and every later frame draws that still behind the result animation. Times are derived from frame
 * numbers at 30 per second, and the time argument passed in is not used.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

public final class FrameCacheDrawer implements JudgeRenderer {
    public final ResultCardRenderer animation;
    public Bitmap frame;
    public final ChartRenderer overlay;
    public final int splitFrame;

    public FrameCacheDrawer(ResultCardRenderer signatureDrawer, ChartRenderer chartDrawer, int splitFrame) {
        this.animation = signatureDrawer;
        this.overlay = chartDrawer;
        this.splitFrame = splitFrame;
        signatureDrawer.overlay = true;
    }

    @Override
    public void drawNote(Canvas draw, int width, int height, int frame, double time) {
        if (frame < this.splitFrame) {
            // For example, frame 45 gives 1.5 seconds.
            double seconds = frame / 30.0;
            // The last chart frame is kept as the backdrop for the following animation
            if (frame == this.splitFrame - 1) {
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    overlay.drawNote(new Canvas(bitmap), width, height, frame, seconds);
                    draw.drawBitmap(bitmap, 0.0f, 0.0f, null);
                    this.frame = bitmap;
                } catch (Throwable t) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    this.frame = null;
                    this.overlay.drawNote(draw, width, height, frame, seconds);
                }
            } else {
                this.overlay.drawNote(draw, width, height, frame, seconds);
            }
        } else {
            // For example, with splitFrame 90, frame 120 becomes result frame 30 at 1.0 second.
            int signatureFrame = frame - this.splitFrame;
            Bitmap cached = this.frame;
            if (cached != null) {
                draw.drawBitmap(cached, 0.0f, 0.0f, null);
            } else {
                draw.drawColor(-15921388);
            }
            this.animation.drawNote(draw, width, height, signatureFrame, signatureFrame / 30.0);
        }
    }

    @Override
    public void applyTypeface(Context context, int width, int height, Typeface typeface) {
        this.animation.applyTypeface(context, width, height, typeface);
        this.overlay.applyTypeface(context, width, height, typeface);
    }
}
