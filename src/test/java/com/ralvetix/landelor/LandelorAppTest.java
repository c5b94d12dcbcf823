/*
 * Checks LandelorApp in three steps. Robolectric's application must be the instance getApp
 * returns. The foreground state must follow one activity from start to stop. A second onCreate
 * must delete the picked and pack folders under the cache directory while other cache files stay.
 */
package com.ralvetix.landelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LandelorAppTest {
    @Test
    public void startsFromManifestCountsForegroundAndClearsChartCache() throws Exception {
        LandelorApp app = (LandelorApp) RuntimeEnvironment.getApplication();
        assertSame(app, LandelorApp.getApp());
        assertFalse(LandelorApp.isAppInForeground());

        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(1, LandelorApp.getForegroundCount(app));
        assertTrue(LandelorApp.isAppInForeground());
        // Pausing and stopping the only started activity must bring the app out of the foreground.
        c.resume().pause().stop();
        assertFalse(LandelorApp.isAppInForeground());

        File picked = new File(app.getCacheDir(), "picked/a/chart.json");
        File pack = new File(app.getCacheDir(), "pack/b.zip");
        File kept = new File(app.getCacheDir(), "other.txt");
        for (File f : new File[] {picked, pack, kept}) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        // onCreate is called again here so its cache clean-up runs on the files just created.
        app.onCreate();
        assertFalse(new File(app.getCacheDir(), "picked").exists());
        assertFalse(new File(app.getCacheDir(), "pack").exists());
        assertTrue(kept.exists());
    }
}
