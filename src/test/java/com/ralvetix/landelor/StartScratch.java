package com.ralvetix.landelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;
import com.ralvetix.landelor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScratch {
    @Test
    public void tabs() throws Exception {
        GameServer server = TestServer.start();
        TestServer.loginAs(server, "bob");
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity m = (MainActivity) AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppStart.runUntil(() -> m.feedItems != null, 20000);
        AppStart.runFor(1500);
        AppStart.screen(m, 10);
        int[] tabs = {ViewIds.nav_chart, ViewIds.nav_message, ViewIds.nav_me, ViewIds.nav_home, ViewIds.tv_tab};
        int n = 11;
        for (int id : tabs) {
            System.out.println("CLICK " + id);
            m.findViewById(id).performClick();
            AppStart.runFor(2000);
            System.out.println("tab=" + m.currentTab + " grid=" + m.gridMode + " next=" + shadowOf(m).getNextStartedActivity());
            AppStart.screen(m, n++);
        }
        server.stop();
    }
}
