/*
 * Runs the action chosen by step. Step 0 posts step 1 on the activity's handler to run 550 ms
 * later, and step 1 starts loading. Step 4 opens MainActivity, finishes the splash and fades
 * between the two screens. Every other step hides the logo.
 */
package app.callbacks;

import android.content.Intent;

import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.SplashActivity;

/** Steps of the splash screen startup sequence. */
public final class SplashStepTask implements Runnable {
    public final int step;
    public final SplashActivity splash;

    public SplashStepTask(SplashActivity activity, int value) {
        this.step = value;
        splash = activity;
    }

    @Override public void run() {
        SplashActivity activity = splash;
        switch (step) {
            case 0: activity.mainHandler.postDelayed(new SplashStepTask(activity, 1), 550); return;
            case 1: activity.startLoading(); return;
            case 2: SplashActivity.hideLogo(activity); return;
            case 3: SplashActivity.hideLogo(activity); return;
            case 4: activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                    // The transition is set right after finish so that the fade replaces the
                    // default exit animation.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
            default: SplashActivity.hideLogo(activity); return;
        }
    }
}
