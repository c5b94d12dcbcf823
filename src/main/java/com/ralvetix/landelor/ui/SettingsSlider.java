/*
 * Draws a stepped horizontal slider and turns touches into values. A touch's x is mapped onto
 * min..max and passed to updateValue, which clamps and snaps it, stores it, redraws and notifies
 * the listener; onDraw maps the value back to an x with the same inset of one thumb radius at each
 * end. The thumb's size is animated by a ValueAnimator whose updates go to an
 * AnimationUpdateListener.
 */
package com.ralvetix.landelor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.callbacks.AnimationUpdateListener;
import app.callbacks.ValueListener;

/**
 * Horizontal slider of the settings screen: a track, the filled part up to the value and a round
 * thumb that grows while it is held. The value moves in steps between min and max; the listener
 * hears every change, with fromUser true for drags.
 */
public class SettingsSlider extends View {
    public static int defaultFlags;

    public float min = 0f;
    public float max = 1f;
    public float step = 0.01f;
    public float value = 0f;
    public float thumbScale = 1f;
    public ValueListener listener;
    public int accentColor = 0xFF6750A4;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator thumbAnimator;

    public SettingsSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE3E6EA);
    }

    public void setRange(float min, float max, float step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    /** Sets the value from code: the listener hears it with fromUser false. */
    public void setValue(float v) {
        updateValue(v, false);
    }

    private void updateValue(float v, boolean fromUser) {
        float clamped = Math.max(min, Math.min(max, v));
        if (step > 0f) {
            // Snaps to the nearest step counted from min: with min 0.5 and step 0.1, an input of
            // 1.234 gives 0.5 + round(7.34) × 0.1 = 1.2.
            clamped = min + Math.round((clamped - min) / step) * step;
            // Rounding can overshoot when the range is not a whole number of steps; with min 0,
            // max 1 and step 0.4, an input of 1 rounds to 1.2 and is pulled back to 1.
            clamped = Math.min(max, clamped);
        }
        value = clamped;
        invalidate();
        // The listener hears every call, even when the value did not change.
        if (listener != null) {
            listener.onSliderChanged(value, fromUser);
        }
    }

    private float radius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float r = radius();
        // The thumb centre travels only from r to the width minus r, the same span onDraw uses.
        float width = getWidth() - 2 * r;
        // Before layout the width is zero, so touches are not handled.
        if (width <= 0f) {
            return false;
        }
        // Not clamped here; a drag past either end is pinned to min or max by updateValue.
        float v = min + (e.getX() - r) / width * (max - min);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                animateThumb(1.25f);
                updateValue(v, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateValue(v, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateThumb(1f);
                return true;
            default:
                return true;
        }
    }

    private void animateThumb(float to) {
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        thumbAnimator = ValueAnimator.ofFloat(thumbScale, to);
        thumbAnimator.setDuration(150);
        thumbAnimator.addUpdateListener(new AnimationUpdateListener(1, this));
        thumbAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cy = getHeight() / 2f;
        float left = r;
        float right = getWidth() - r;
        // A range that is empty or reversed draws the thumb at the left end instead of dividing by
        // zero or less.
        float frac = max > min ? (value - min) / (max - min) : 0f;
        float x = left + (right - left) * frac;
        // The track is half the radius thick and has fully rounded ends.
        float half = r / 4f;
        canvas.drawRoundRect(left, cy - half, right, cy + half, half, half, trackPaint);
        fillPaint.setColor(accentColor);
        canvas.drawRoundRect(left, cy - half, x, cy + half, half, half, fillPaint);
        canvas.drawCircle(x, cy, r * thumbScale, fillPaint);
    }
}
