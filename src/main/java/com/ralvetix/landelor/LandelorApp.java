/*
 * Application subclass that, when the process starts, stores itself as a static singleton, records
 * whether the device is a tablet, installs the crash handler, wipes the "picked" and "pack" cache
 * folders, and then registers an ActivityTracker for activity lifecycle events. The foreground
 * count is read and written through static helpers that take the app instance, and
 * isAppInForeground derives its answer from that count.
 */
package com.ralvetix.landelor;

import android.app.Application;
import android.util.Log;

import app.core.ActivityTracker;

import com.ralvetix.landelor.util.CrashHandler;
import com.ralvetix.landelor.util.DeviceUtil;

import java.io.File;

public class LandelorApp extends Application {
    private static final String TAG = "LandelorApp";

    /**
     * Assigned in onCreate, so it is null before then; until that point isAppInForeground returns
     * false and getApp returns null.
     */
    private static LandelorApp sInstance;
    private int foregroundCount = 0;
    private boolean isTablet = false;

    /**
     * Built with this when the field is initialized, but registered only as the last step of
     * onCreate, after setup and cache clearing.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new ActivityTracker(this);

    // Accessors used by the lifecycle callbacks
    public static int getForegroundCount(LandelorApp app) {
        return app.foregroundCount;
    }

    public static boolean isTablet(LandelorApp app) {
        return app.isTablet;
    }

    public static void setForegroundCount(LandelorApp app, int foregroundCount) {
        app.foregroundCount = foregroundCount;
    }

    public static boolean isAppInForeground() {
        // True while the foreground count is positive
        return sInstance != null && sInstance.foregroundCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run by the later setup steps can already reach the instance
        // through getApp.
        sInstance = this;

        // Detect tablet device
        this.isTablet = DeviceUtil.isTablet(this);

        // Initialize crash handler
        CrashHandler.init(this);

        // Clear chart cache on app startup
        clearChartCache();

        // Register global lifecycle callback
        this.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Clears the cached chart folders (picked, pack) on app startup.
     */
    private void clearChartCache() {
        // Any exception is logged and swallowed, so a failed deletion never stops startup.
        try {
            File cacheDir = this.getCacheDir();
            if (cacheDir == null) {
                return;
            }

            // Delete picked folder
            File pickedFolder = new File(cacheDir, "picked");
            if (pickedFolder.exists()) {
                deleteRecursive(pickedFolder);
                pickedFolder.getAbsolutePath();
            }

            // Delete pack folder
            File packFolder = new File(cacheDir, "pack");
            if (packFolder.exists()) {
                deleteRecursive(packFolder);
                packFolder.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to clear cache on startup", e);
        }
    }

    /**
     * Deletes depth-first, removing children before their parent because File.delete removes only
     * empty directories. A null listFiles result skips the children, and a failed delete is
     * ignored.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    public static LandelorApp getApp() {
        return sInstance;
    }
}
