/*
 * Draws a horizontal rounded track with a soft white highlight band that sweeps across it, placed
 * by the progress field. Every constructor builds a looping 800 ms linear animator from 0 to 1,
 * and its update listener receives this view. stopShimmer cancels the animator and hides the view,
 * and detaching the view from the window also cancels it.
 */
package com.ralvetix.landelor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.callbacks.AnimationUpdateListener;

public class BufferingShimmerView extends View {
    public final Paint paint = new Paint();
    public float progress = 0f;
    public ValueAnimator shimmerAnimator;
    /**
     * Guards stopShimmer, so the cancel and the hide happen only while this is true.
     */
    public boolean shimmering = false;
    public static final int DEFAULT_STATE = 0;

    public BufferingShimmerView(Context context) {
        super(context);
        setupAnimator();
    }

    public BufferingShimmerView(Context context, AttributeSet set) {
        super(context, set);
        setupAnimator();
    }

    public BufferingShimmerView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        setupAnimator();
    }

    public final void stopShimmer() {
        if (shimmering) {
            shimmering = false;
            shimmerAnimator.cancel();
            setVisibility(GONE);
        }
    }

    public final void setupAnimator() {
        paint.setAntiAlias(true);
        shimmerAnimator = ValueAnimator.ofFloat(0, 1);
        shimmerAnimator.setDuration(800);
        shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerAnimator.setInterpolator(new LinearInterpolator());
        shimmerAnimator.addUpdateListener(new AnimationUpdateListener(0, this));
    }


    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the infinitely repeating animator so it does not keep running after the view
        // leaves the window.
        shimmerAnimator.cancel();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w  = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;

        // The track is half the view height but never under 4 px. For h = 20, barH = 10, top = 5
        // and the corner radius is 5, so both ends are fully round.
        int barH = Math.max(4, (int)(h * 0.5f));
        int top = (h - barH) / 2;
        float r = barH / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setColor(0x33000000);
        canvas.drawRoundRect(new RectF(0, top, w, top + barH), r, r, paint);

        int shineW = (int)(w * 0.35f);
        // Maps progress 0..1 so the band starts fully left of the view and ends fully past its
        // right edge. For w = 200, shineW = 70, and at progress 0.5, x = 65, so the band spans 65
        // to 135.
        float x = progress * (w + shineW) - shineW;
        paint.setShader(new LinearGradient(x, 0, x + shineW, 0,
                new int[]{0x00FFFFFF, 0xCCFFFFFF, 0x00FFFFFF},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, top, w, top + barH), r, r, paint);
        paint.setShader(null);

    }
}
