/*
 * Splits a drag between two touch callbacks. The intercept pass records where a gesture starts and
 * takes it over only when the move is mainly downward and past the slop, and no child under the
 * finger can still scroll up. The touch pass then moves the sheet by the raw finger offset and
 * fades the scrim with it. On release it chooses between the dismiss action and a 180 ms spring
 * back. The scrim and the dismiss action are optional and are set by the host.
 */
package com.ralvetix.landelor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Bottom sheet that follows a downward drag and fades its scrim with it. Released past a quarter of its
 * height (or flung down) it calls the dismiss action, which hides the sheet; otherwise it springs back.
 */
public class DragDismissLayout extends FrameLayout {

    public View scrim;
    public Runnable onDismiss;
    public float downX, downY, startRawY;
    public boolean dragging;
    public long downTime;
    /**
     * Distance in pixels a finger must move before a gesture counts as a drag, read once from the
     * device configuration.
     */
    public final int touchSlop;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDismissLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrim(View scrim) {
        this.scrim = scrim;
    }

    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startRawY = ev.getRawY();
                downTime = ev.getEventTime();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The downward move must exceed both the slop and the horizontal move, so a
                // diagonal swipe with dy 20 and dx 30 stays with the children.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                        && !canChildScrollUp(this, (int) downX, (int) downY)) {
                    dragging = true;
                    // Moves the origin to the point of takeover, so the sheet does not jump by the
                    // slop distance.
                    startRawY = ev.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRawY = ev.getRawY();
                downTime = ev.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates: the view itself moves with the drag.
                float t = Math.max(0f, ev.getRawY() - startRawY);
                setTranslationY(t);
                // Alpha falls linearly with the offset: on an 800 px sheet, a 200 px drag leaves
                // the scrim at 0.75.
                if (scrim != null && getHeight() > 0) scrim.setAlpha(1f - Math.min(1f, t / getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float moved = getTranslationY();
                // Kept at 1 ms or more, so the speed below never divides by zero.
                long ms = Math.max(1, ev.getEventTime() - downTime);
                // Speed in pixels per millisecond: 300 px in 150 ms gives 2.0, which counts as a
                // fling.
                boolean fling = moved / ms > 1.5f;
                if (moved > getHeight() / 4f || (fling && moved > touchSlop)) {
                    if (onDismiss != null) onDismiss.run();
                } else {
                    animate().translationY(0f).setDuration(180).start();
                    if (scrim != null) scrim.animate().alpha(1f).setDuration(180).start();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** True when a scrollable view under (x, y) can still scroll towards its top. */
    public static boolean canChildScrollUp(View v, int x, int y) {
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Checks children from last to first and recurses with coordinates made relative to
            // each child.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                if (c.getVisibility() != VISIBLE) continue;
                if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()
                        && canChildScrollUp(c, x - c.getLeft(), y - c.getTop())) return true;
            }
        }
        return false;
    }
}
