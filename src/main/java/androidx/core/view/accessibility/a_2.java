package androidx.core.view.accessibility;

import android.view.View;

/** View calls of API 28: the outline shadows of a view, in the faint shade its own drawn shadow uses. */
public final class a_2 {
    private static final int SHADOW_COLOR = 0x22000000;

    private a_2() {}

    public static void setAmbientShadowColor(View view) {
        view.setOutlineAmbientShadowColor(SHADOW_COLOR);
    }

    public static void setSpotShadowColor(View view) {
        view.setOutlineSpotShadowColor(SHADOW_COLOR);
    }
}
