/*
 * Draws an on/off switch on a canvas and turns a finished tap into a saved setting. The boolean
 * checked sets the track colour at once, and progress, from 0 to 1, places the thumb. Both go
 * through updateChecked, which either animates progress or snaps it. When the state really
 * changes, updateChecked casts the listener to SettingsCallbacks and writes the value to a
 * preference chosen by the listener's id. The view always measures itself at 52 by 32 dp.
 */
package com.ralvetix.landelor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.callbacks.ReviewCallback;
import app.callbacks.SettingsCallbacks;

import com.ralvetix.landelor.util.BgmManager;

public class SettingsToggle extends View {
    public static int DEFAULT_INDEX;

    /**
     * checked flips at once when the state changes, but during an animation progress can lag
     * behind it, so the track colour changes before the thumb arrives.
     */
    public boolean checked = false;
    /**
     * 0 draws the thumb at the left end and 1 at the right; onDraw interpolates linearly between
     * them.
     */
    public float progress = 0f;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF trackRect = new RectF();
    public ValueAnimator valueAnimator;
    public ReviewCallback checkedChangeListener;

    public final int offTrackColor = 0xFFE3E6EA;
    public final int thumbColor = 0xFFFFFFFF;
    public int accentColor = 0xFF6750A4;

    public SettingsToggle(Context context) {
        super(context);
        initialize();
    }

    public SettingsToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SettingsToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public final void initialize() {
        thumbPaint.setColor(thumbColor);
        shadowPaint.setColor(0x22000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            androidx.core.view.accessibility.a_2.setAmbientShadowColor(this);
            androidx.core.view.accessibility.a_2.setSpotShadowColor(this);
        }
    }

    public void setAccent(int color) {
        accentColor = color;
        invalidate();
    }

    public void setChecked(boolean checked) {
        updateChecked(checked, false);
    }

    public void setOnCheckedChangeListener(ReviewCallback listener) {
        checkedChangeListener = listener;
    }

    /**
     * If the state is unchanged, a non-animated call still snaps progress to its end value and
     * returns before the listener. So setChecked can realign the thumb without writing any
     * preference.
     */
    public final void updateChecked(boolean newChecked, boolean animate) {
        if (checked == newChecked) {
            if (!animate) progress = newChecked ? 1f : 0f;
            return;
        }
        checked = newChecked;
        if (animate) {
            // Cancelling first stops an older animator from also writing progress. Starting from
            // the current progress lets a reversal mid-flight continue smoothly, e.g. from 0.4
            // back to 0 rather than jumping.
            if (valueAnimator != null) valueAnimator.cancel();
            valueAnimator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
            valueAnimator.setDuration(220);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
            valueAnimator.start();
        } else {
            if (valueAnimator != null) valueAnimator.cancel();
            progress = checked ? 1f : 0f;
            invalidate();
        }
        // Runs for animated and instant changes alike, right after checked is updated, so the
        // saved value is the new state.
        if (checkedChangeListener != null) {
            // Persist the new state under the preference key selected by the listener's id
            SettingsCallbacks callbacks = (SettingsCallbacks) checkedChangeListener;
            SettingsActivity activity = callbacks.settingsActivity;
            switch (callbacks.id) {
                case 1:
                    activity.prefs.edit().putBoolean("antialias", checked).apply();
                    break;
                case 2:
                    activity.prefs.edit().putBoolean("show_fps", checked).apply();
                    break;
                case 3:
                    activity.prefs.edit().putBoolean("mirror", checked).apply();
                    break;
                case 4:
                    activity.prefs.edit().putBoolean("home_video_compress", checked).apply();
                    break;
                case 11:
                    BgmManager.setEnabled(activity, checked);
                    break;
                // Any id other than 1 to 4 and 11 writes low_res.
                default:
                    activity.prefs.edit().putBoolean("low_res", checked).apply();
                    break;
            }
        }
    }

	@Override
	public final void onMeasure(int w, int h) {
		// Measure specs are ignored; at density 2 the view is always 104 by 64 pixels.
		int dpWidth = (int) (52 * getResources().getDisplayMetrics().density);
		int dpHeight = (int) (32 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(dpWidth, dpHeight);
	}

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float height = h;
        // The inset is cut to whole pixels, e.g. 8 at density 2, or 10 at density 2.75 instead of
        // 11.
        float pad = (int) (4 * getResources().getDisplayMetrics().density);
        float radius = height / 2f;
        trackRect.set(0, 0, w, h);
        int trackColor = checked ? accentColor : offTrackColor;
        trackPaint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // Example at 104 by 64: radius 32, pad 8, thumbR 24, so the centre runs from 32 to 72, and
        // progress 0.5 puts it at 52.
        float thumbR = radius - pad;
        float leftTrack = pad + thumbR;
        float rightTrack = w - pad - thumbR;
        float cx = leftTrack + (rightTrack - leftTrack) * progress;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The shadow oval is one pixel wider than the thumb on each side. It is drawn first so
            // the white thumb covers all but a thin rim.
            canvas.drawOval(cx - thumbR - 1, radius - thumbR - 1, cx + thumbR + 1, radius + thumbR + 1, shadowPaint);
        }
        canvas.drawCircle(cx, radius, thumbR, thumbPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Toggles on any ACTION_UP, even if the finger was lifted outside the view; returning true
        // for every event keeps the gesture, so the UP event arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            updateChecked(!checked, true);
        }
        return true;
    }
}
