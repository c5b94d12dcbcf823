/*
 * Only the started and stopped callbacks change anything; each one reads the app's count through
 * the static getter and writes the new value back through the static setter. The other callbacks
 * are empty.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ralvetix.landelor.LandelorApp;

/**
 * Keeps the app's foreground count: an activity that starts adds one, one that stops takes one away.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private final LandelorApp app;

    public ActivityTracker(LandelorApp app) {
        this.app = app;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with the decrement in onActivityStopped, so the count equals the activities
        // started but not yet stopped.
        LandelorApp.setForegroundCount(app, LandelorApp.getForegroundCount(app) + 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LandelorApp.setForegroundCount(app, LandelorApp.getForegroundCount(app) - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
