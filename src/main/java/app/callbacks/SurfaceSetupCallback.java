package app.callbacks;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Asks for the given frame rate on the surface once it is created; resize and destroy events need
 * no handling.
 */
public final class SurfaceSetupCallback implements SurfaceHolder.Callback {
    public final float frameRate;

    public SurfaceSetupCallback(float frameRate) {
        this.frameRate = frameRate;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Any failure is swallowed so that surface creation never throws from here.
        try {
            Surface surface = holder.getSurface();
            if (surface == null || !surface.isValid()) {
                return;
            }
            // Only API 31 and newer; older devices keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                androidx.core.app.d_2.setFrameRate(surface, frameRate);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
