/*
 * Contract for a renderer set up with a size and typeface, then asked to draw note n at cx, cy
 * with a scale.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

public interface JudgeRenderer {
        void applyTypeface(Context context, int width, int height, Typeface typeface);

        void drawNote(Canvas canvas, int n, int cx, int cy, double scale);
    }
