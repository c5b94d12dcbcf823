/*
 * Material card view that can draw a circular reveal by handing drawing and opacity to a
 * RevealHelper. The helper calls back through drawSuper and isOpaqueSuper to reach the card's base
 * behavior without re-entering the overrides. Reveal state, overlay drawable and scrim color live
 * in the helper; the setters update them and invalidate the view so the next draw uses them. The
 * card reports itself opaque only when the base card is opaque and no partial reveal is active.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import jobs.CoreUtils;

import reveal.RevealHelper;
import reveal.RevealInfo;
import reveal.RevealWidget;

public class CircularRevealCardView extends MaterialCardView implements RevealWidget {
    /**
     * Assigned only after the MaterialCardView constructor returns, so overrides called during
     * construction can see it null.
     */
    public final RevealHelper revealHelper = new RevealHelper(this);

    public CircularRevealCardView(Context context) {
        // Delegates to the two-argument constructor with no attributes.
        this(context, (AttributeSet) null);
    }

    @Override
    public final void buildRevealCache() {
        // Only touches the helper, so a null helper throws; no cache is built here.
        this.revealHelper.getClass();
    }

    @Override
    public final void drawSuper(Canvas canvas) {
        // Reaches MaterialCardView.draw directly, so the helper can draw the card without calling
        // back into this class's draw.
        super.draw(canvas);
    }

    @Override
    public final void destroyRevealCache() {
        this.revealHelper.getClass();
    }

    @Override
    public final boolean isOpaqueSuper() {
        return super.isOpaque();
    }

    @Override
    public final void draw(Canvas canvas) {
        // The helper is still null while the superclass constructor runs.
        RevealHelper helper = this.revealHelper;
        if (helper != null) {
            helper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        return this.revealHelper.overlayDrawable;
    }

    @Override
    public int getCircularRevealScrimColor() {
        return this.revealHelper.scrimPaint.getColor();
    }

    @Override
    @Nullable
    public RevealInfo getRevealInfo() {
        // Assumes construction has finished; a null helper throws here, unlike draw and isOpaque.
        RevealHelper helper = this.revealHelper;
        RevealInfo info = helper.revealInfo;
        if (info == null) {
            return null;
        }
        // The caller gets a new RevealInfo, so editing it does not change the helper's state.
        RevealInfo copy = new RevealInfo(info);
        // A radius of Float.MAX_VALUE is swapped for a finite one from
        // CoreUtils.furthestCornerDistance, using the center and the current view width and
        // height.
        if (copy.radius == Float.MAX_VALUE) {
            float centerX = copy.centerX;
            float centerY = copy.centerY;
            View view = helper.view;
            copy.radius = CoreUtils.furthestCornerDistance(centerX, centerY, view.getWidth(), view.getHeight());
        }
        return copy;
    }

    @Override
    public final boolean isOpaque() {
        RevealHelper helper = this.revealHelper;
        if (helper != null) {
            boolean opaque = false;
            if (helper.widget.isOpaqueSuper()) {
                RevealInfo info = helper.revealInfo;
                // A missing reveal, or one with radius Float.MAX_VALUE, keeps the base opacity;
                // any finite radius makes the view report non-opaque.
                opaque = info == null || info.radius == Float.MAX_VALUE;
            }
            return opaque;
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        RevealHelper helper = this.revealHelper;
        helper.overlayDrawable = drawable;
        // Invalidation triggers a redraw with the new overlay.
        helper.view.invalidate();
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        RevealHelper helper = this.revealHelper;
        helper.scrimPaint.setColor(color);
        helper.view.invalidate();
    }

    @Override
    public void setRevealInfo(@Nullable RevealInfo info) {
        // Null is passed through to the helper as well.
        this.revealHelper.setRevealInfo(info);
    }

    /**
     * Both constructors pass through to MaterialCardView, so this class reads no styled attributes
     * of its own.
     */
    public CircularRevealCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
