/*
 * Drives the app's launch path end to end under Robolectric against a locally started game server.
 * It saves one published draft, launches through the splash screen, and waits for the splash to
 * start its successor and finish. It then opens that successor as the main screen. The checks are
 * that each feed cover was cached during the splash, that the main feed merges the server's videos
 * with the draft, that the grid shows only titles whose covers loaded, and that the bottom bar
 * switches tabs in place. setUp prepares the server, the test WorkManager and the media-player
 * shadow before the test runs, and tearDown stops the server.
 */
package com.ralvetix.landelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.SplashActivity;
import com.ralvetix.landelor.util.CoverFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.callbacks.ChartEntry;
import app.callbacks.ItemViewHolder;
import app.callbacks.VideoItem;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no server outlives its test.
     */
    private GameServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        // Every data source reports a 2000 ms duration and no preparation delay, so any
        // MediaPlayer the screens create can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashPreloadsTheFeedThenMainActivityShowsTheServersVideos() throws Exception {
        // a published draft joins the fetched videos in the feed
        ChartEntry draft = new ChartEntry();
        // The draft's timestamp 7 is what makes it appear in the feed as local_7, as the id check
        // below expects.
        draft.title = "/sdcard/run.mp4";
        draft.timestamp = 7;
        draft.selected = true;
        AppUtils.saveDrafts(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(draft)));
        Intent launch = AppStart.launchIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = AppStart.open(launch);
        assertTrue(AppStart.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        assertTrue(splash.isFinishing());
        // the splash's preload (g_2 kind 7 -> c_2 kind 15) left every feed cover in the cache
        for (VideoItem v : AppUtils.fetchFeed(splash)) assertNotNull(v.id, CoverFetcher.cachedCover(v.cover, v.url));

        MainActivity main = (MainActivity) AppStart.open(shadowOf(splash).getNextStartedActivity());
        assertTrue(AppStart.runUntil(() -> main.feedItems != null, 20000));
        List<String> ids = new ArrayList<>();
        for (Object o : main.feedItems) ids.add(((VideoItem) o).id);
        // Sorting makes the check independent of feed order: the three server ids v1 to v3 plus
        // the draft's id.
        ids.sort(null);
        assertEquals(List.of("local_7", "v1", "v2", "v3"), ids);
        // the grid shows each video once its cover is in (the draft has none)
        AppStart.runFor(1500);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < main.feedList.getChildCount(); i++) {
            RecyclerView.ViewHolder h = main.feedList.getChildViewHolder(main.feedList.getChildAt(i));
            // Only visible ItemViewHolder rows count, so three titles remain out of four feed
            // items.
            if (h instanceof ItemViewHolder && h.itemView.isShown()) shown.add(((ItemViewHolder) h).titleText.getText().toString());
        }
        shown.sort(null);
        assertEquals(List.of("First full combo", "New record", "Practice run"), shown);

        // its tabs: the bottom bar's charts tab opens in place, home comes back to the feed
        main.findViewById(ViewIds.nav_chart).performClick();
        assertEquals(1, main.currentTab);
        assertTrue(main.chartFragment.isAdded());
        main.findViewById(ViewIds.nav_home).performClick();
        assertEquals(0, main.currentTab);
    }
}
