package androidx.core.app;

import android.view.Surface;

/** Surface calls of API 31. */
public final class d_2 {
    private d_2() {}

    /** Asks for the given frame rate on the surface, even where the switch is not seamless. */
    public static void setFrameRate(Surface surface, float frameRate) {
        surface.setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT, Surface.CHANGE_FRAME_RATE_ALWAYS);
    }
}
