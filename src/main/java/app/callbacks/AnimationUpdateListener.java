/*
 * Pushes each animated float from a ValueAnimator into a custom view's drawing field, then calls
 * invalidate() so the view redraws on every frame. Kind 0 drives a BufferingShimmerView's
 * progress, kind 1 a SettingsSlider's thumbScale, and any other kind a SettingsToggle's progress.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.view.View;

import com.ralvetix.landelor.ui.BufferingShimmerView;
import com.ralvetix.landelor.ui.SettingsSlider;
import com.ralvetix.landelor.ui.SettingsToggle;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    // Selects which kind of view target is.
    public final int kind;
    public final View target;

    public AnimationUpdateListener(int kind, View view) {
        this.kind = kind;
        this.target = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0:
                BufferingShimmerView bufferingShimmerView = (BufferingShimmerView) this.target;
                // The animator must produce Float values, for example one made with ofFloat. An
                // Integer value would fail this cast.
                bufferingShimmerView.progress = (Float) animation.getAnimatedValue();
                bufferingShimmerView.invalidate();
                return;
            case 1:
                SettingsSlider settingsSlider = (SettingsSlider) this.target;
                settingsSlider.thumbScale = (Float) animation.getAnimatedValue();
                settingsSlider.invalidate();
                return;
            default:
                SettingsToggle settingsToggle = (SettingsToggle) this.target;
                settingsToggle.progress = (Float) animation.getAnimatedValue();
                settingsToggle.invalidate();
                return;
        }
    }
}
