package androidx.transition;

import android.os.VibrationEffect;

/** Vibration effects (API 29+). */
public final class d_2 {
    private d_2() {}

    /** The system's predefined click, a light haptic tap. */
    public static VibrationEffect clickEffect() {
        return VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
    }
}
