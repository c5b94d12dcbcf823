/*
 * A horizontal LinearLayout that draws a rounded track behind its children and an accent-coloured
 * rounded block behind the selected segment. setOptions rebuilds one equal-weight TextView per
 * label, each with a ClickAction that carries its index. updateTextColors recolours the labels and
 * invalidates, so onDraw moves the block to selectedIndex. setOptions and setSelectedIndex clamp
 * that index into the option range. getSelectedValue maps it through optionValues when those cover
 * it.
 */
package com.ralvetix.landelor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.ClickAction;
import app.callbacks.CallbackMarker;

/**
 * 带选中背景块的分段控件。
 */
public class SegmentedControl extends LinearLayout {

    public final int textColor = 0xFF5A6573;
    public final int selectedTextColor = 0xFFFFFFFF;
    public CallbackMarker selectionListener;
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF indicatorRect = new RectF();

    /**
     * setAccent changes this colour. onDraw applies it to accentPaint again on every draw.
     */
    public int accentColor = 0xFF6750A4;
    public java.lang.String[] options = new java.lang.String[0];

    public int selectedIndex = 0;
    /**
     * These values run in parallel with options. When the array is null or too short,
     * getSelectedValue returns the index itself as a float.
     */
    public float[] optionValues = null;

    public SegmentedControl(Context ctx) {
        super(ctx);
        initView();
    }

    public SegmentedControl(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView();
    }

    public SegmentedControl(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initView();
    }

    public final void initView() {
        setOrientation(HORIZONTAL);
        // A LinearLayout as a ViewGroup skips onDraw by default. Clearing this flag is what makes
        // the track and the block appear.
        setWillNotDraw(false);

        backgroundPaint.setColor(0xFFF0F1F4);
        accentPaint.setColor(accentColor);
    }

    /**
     * The selected child gets white text and the others grey. invalidate is required because the
     * selection block is drawn in onDraw, not by a child view.
     */
    public final void updateTextColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTextColor(i == selectedIndex ? selectedTextColor : textColor);
            }
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no options nothing is drawn, which also avoids dividing by zero when the segment
        // width is computed.
        if (options.length == 0) return;

        int w = getWidth();
        int h = getHeight();
        float r = h / 2f;
        // 3dp truncated to whole pixels; at density 2.75 it is 8.25, which becomes 8.
        float pad = (int) (3 * getResources().getDisplayMetrics().density);

        RectF bgRect = new RectF(0, 0, w, h);
        backgroundPaint.setColor(0xFFF0F1F4);

        canvas.drawRoundRect(bgRect, r, r, backgroundPaint);

        // Each segment is w/n wide, matching the equal weights from setOptions. With w = 300,
        // three options, index 1 and pad 8: the segment is 100 wide, left is 108, right is 192,
        // and the block runs from 8 to h - 8 vertically.
        float tabW = (float) w / options.length;
        float left = selectedIndex * tabW + (int) pad;
        float right = left + tabW - 2 * (int) pad;
        indicatorRect.set(left, pad, right, h - pad);

        int accent = accentColor;
        accentPaint.setColor(accent);
        // A radius of half the block's height makes its ends fully round.
        float ir = (h - 2 * pad) / 2f;
        canvas.drawRoundRect(indicatorRect, ir, ir, accentPaint);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public float getSelectedValue() {
        if (optionValues != null && selectedIndex >= 0 && selectedIndex < optionValues.length) {
            return optionValues[selectedIndex];
        }
        return selectedIndex;
    }

    public void setAccent(int c) {
        accentColor = c;
        accentPaint.setColor(c);
        invalidate();
    }

    public void setOnSelectionChangedListener(CallbackMarker l) {
        this.selectionListener = l;
    }

    public void setOptionValues(float[] values) {
        this.optionValues = values;
    }

    public void setOptions(java.lang.String[] opts) {
        // Null is treated as no options. The old children are removed before the new ones are
        // added.
        this.options = opts != null ? opts : new java.lang.String[0];
        removeAllViews();
        for (int i = 0; i < options.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(options[i]);
            tv.setGravity(android.view.Gravity.CENTER);
            tv.setTextSize(13);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setPadding((int) (6 * getResources().getDisplayMetrics().density), 0, (int) (6 * getResources().getDisplayMetrics().density), 0);
            final int idx = i;
            tv.setOnClickListener(new ClickAction(this, idx, 3));
            // Zero width with weight 1 splits the width equally, which is the same geometry onDraw
            // assumes.
            LayoutParams lp = new LayoutParams(
                    0, LayoutParams.MATCH_PARENT, 1);
            addView(tv, lp);
        }
        // Keeps the old selection where it still fits: with three options an old index of 5
        // becomes 2. With no options min gives -1 and max raises it to 0.
        this.selectedIndex = Math.max(0, Math.min(options.length - 1, selectedIndex));
        updateTextColors();
    }

    public void setSelectedIndex(int index) {
        // Out-of-range input is clamped, not rejected, so -4 becomes 0.
        this.selectedIndex = Math.max(0, Math.min(options.length - 1, index));
        updateTextColors();
    }
}
