/*
 * Runs a splash screen that fades a logo in, starts loading in the background and fades the logo
 * out once. startLoading runs a worker thread and also posts a step for 3500 ms later as a second
 * route forward. Each completed task calls onTaskFinished, which counts it against a shared total
 * and posts step 5 to the UI thread when the count reaches the total. The flags loadingStarted and
 * finishing let startLoading and hideLogo act only once.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.impl.g_2;

import app.callbacks.ClickDispatcher2;
import app.callbacks.SplashStepTask;
import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SplashActivity extends AppCompatActivity {

    private static final long LOGO_ANIM_MS = 700L;
    private static final long LOGO_HIDE_MS = 420L;
    public static int DEFAULT_INDEX;

    public ImageView logoView;
    
    /**
     * Bound to the main looper, so the steps it posts run on the UI thread; startLoading and
     * hideLogo both clear what is pending on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean finishing = false;
    public boolean loadingStarted = false;

    public SplashActivity() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        // Builds an HTTP client with timeouts in seconds; the instance itself is not kept
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        AppUtils.checkNotNull(unit);
        builder.connectTimeout(10, unit);
        builder.readTimeout(10, unit);
        builder.build();
    }
	
	public final void startLoading() {
        if (loadingStarted) return;
        loadingStarted = true;
        // Drops any step still pending before posting the 3500 ms step, so only that one is left.
        mainHandler.removeCallbacksAndMessages(null);
        String url = AppUtils.getServerUrl(this);
        String token = AppUtils.getToken(this);
        // One-element arrays act as mutable counters shared between the worker and onTaskFinished;
        // both start at 0.
        final int[] completed = {0}, total = {0};
        new Thread(new g_2(this, token, completed, total, url, 7)).start();
        mainHandler.postDelayed(new SplashStepTask(this, 2), 3500);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(LayoutIds.activity_splash);
        logoView = findViewById(ViewIds.splash_logo);
        // Fades the logo to full opacity over 700 ms, then runs step 0.
        logoView.animate().alpha(1f)
            .setDuration(LOGO_ANIM_MS)
            .setInterpolator(new AccelerateDecelerateInterpolator())
            .withEndAction(new SplashStepTask(this, 0)).start();

        findViewById(ViewIds.splash_root).setOnClickListener(new ClickDispatcher2(this, 7));
    }
	
	public static void hideLogo(SplashActivity activity) {
		if (!activity.finishing) {
			activity.finishing = true;
			// Clearing the handler here stops the 3500 ms step from firing after the fade-out has
			// begun.
			activity.mainHandler.removeCallbacksAndMessages(null);
			activity.logoView.animate().alpha(0f)
				.setDuration(LOGO_HIDE_MS)
				.withEndAction(new SplashStepTask(activity, 4)).start();
		}
	}
	
	public final void onTaskFinished(int[] completed, int[] total) {
        // Locks on the activity because the counter increment is not atomic and several task
        // threads may report at once.
        synchronized (this) {
            completed[0]++;
            // While total is still 0 nothing is posted. With a total of 3, the third call reaches
            // 3 and posts step 5.
            if (total[0] > 0 && completed[0] >= total[0]) {
                runOnUiThread(new SplashStepTask(this, 5));
            }
        }
    }

}
