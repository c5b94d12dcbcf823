/*
 * Runs the play flow end to end under Robolectric. Charts reach PlayActivity either by importing a
 * zip into LocalChartActivity or by downloading from the test server. Taps go to the game view
 * while the main looper clock is advanced, and the judged notes end up on ResultActivity and in a
 * composed video handed to PublishActivity. judgingRules drives GameRenderer directly, seeking
 * NativeAudioEngine before each touch so that every touch is judged at that time. setUp starts the
 * server and gives every MediaPlayer source a duration; tearDown stops the server and releases the
 * statically shared audio engine.
 */
package com.ralvetix.landelor.play;

import static com.ralvetix.landelor.testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ChartNoteEntry;
import app.callbacks.PlaySession;
import app.core.ViewIds;

import com.ralvetix.landelor.audio.NativeAudioEngine;
import com.ralvetix.landelor.game.ChartLoader;
import com.ralvetix.landelor.game.GameRenderer;
import com.ralvetix.landelor.game.PlayResult;
import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.PlayActivity;
import com.ralvetix.landelor.ui.PlayRecorderActivity;
import com.ralvetix.landelor.ui.PublishActivity;
import com.ralvetix.landelor.ui.ResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Playing charts from the local library and the stand-in server, judging, pause, results. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    /** Taps at 1, 2, 3 and 4 s (bpm 120: one t is 1/64 s). */
    static final String CHART = "{\"offset\":0.0,\"judgeLineList\":[{\"bpm\":120.0,\"notesAbove\":["
            + "{\"type\":1,\"time\":64},{\"type\":1,\"time\":128},{\"type\":1,\"time\":192},{\"type\":1,\"time\":256}],"
            + "\"notesBelow\":[],\"speedEvents\":[{\"startTime\":0.0,\"endTime\":999999.0,\"value\":1.0}]}]}";
    GameServer server;

    @Before
    public void setUp() {
        // MediaInfo(10000, 0) means a 10000 ms duration and no preparation delay, so music sources
        // prepare at once and outlast the 4 s chart.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        NativeAudioEngine.release();
    }

    @Test
    public void importedChartIsPlayedJudgedAndComposedIntoVideo() throws Exception {
        LocalChartActivity library = importedLibrary();
        assertEquals("Test Song", library.filteredEntries.get(0).name);
        clickRow(library.chartList).performClick();
        PlayActivity play = startPlay(shadowOf(library).getNextStartedActivity());

        // After INTRO_MS plus 1000 ms the chart clock sits at 1 s, exactly on the first note.
        idle(PlayActivity.INTRO_MS + 1000);
        tap(play); // on time: perfect
        // 1120 ms on, the clock reads 2.12 s, which is 120 ms after the 2 s note.
        idle(1120);
        tap(play); // 120 ms late: good
        // Another 680 ms brings the clock to 2.8 s, 200 ms before the 3 s note.
        idle(680);
        tap(play); // 200 ms early: bad; the 4 s note is never touched
        // 2300 ms more reaches 5.1 s, past the 4 s note, so that note is missed, the chart ends
        // and ResultActivity is started.
        idle(2300);
        Intent result = shadowOf(play).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("0487500", text(screen, ViewIds.tv_score));
        assertEquals("48.75%", text(screen, ViewIds.tv_acc));
        assertEquals("Perfect 1", text(screen, ViewIds.tv_perfect));
        assertEquals("Good 1 (早 0 / 晚 1)", text(screen, ViewIds.tv_good));
        assertEquals("Bad 1", text(screen, ViewIds.tv_bad));
        assertEquals("Miss 1", text(screen, ViewIds.tv_miss));
        // The perfect and the good come one after the other before the bad, giving the run of two.
        assertEquals("最大连击 2", text(screen, ViewIds.tv_max_combo));
        // The session holds one entry for each of the four notes, the missed one included.
        assertEquals(4, PlaySession.instance.notes.size());

        // The result video: Robolectric's MediaCodec only passes bytes through (no H.264), the muxer
        // writes them to the file; the app's composing code runs end to end.
        int frame = 960 * 720 * 3 / 2;
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        screen.findViewById(ViewIds.btn_compose).performClick();
        // The compose click does not start PublishActivity at once, so the test waits until an
        // activity has been started.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent publish = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertTrue(new File(publish.getStringExtra("videoPath")).length() > 0);
        // The PlayResult travels as a Serializable extra and keeps the score shown on the result
        // screen.
        assertEquals(487500, ((PlayResult) publish.getSerializableExtra("playResult")).score);
    }

    @Test
    public void importedChartsAreSelectedAndDeleted() throws Exception {
        LocalChartActivity library = importedLibrary();
        // packDir names the entry's folder under chartsRootDir; the File is kept to check that
        // deletion removes it from disk.
        File pack = new File(library.chartsRootDir, library.chartEntries.get(0).packDir);
        assertTrue(pack.isDirectory());
        // A long click on the first row turns on selection mode with that row picked, which the
        // delete-selected button then acts on.
        clickRow(library.chartList).performLongClick();
        library.findViewById(ViewIds.btn_del_sel).performClick();
        // The confirmation dialog's 删除 (Delete) button is found by its text in the dialog's view
        // tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertTrue(library.chartEntries.isEmpty());
        assertFalse(pack.exists());
        assertFalse(library.selectMode);
    }

    @Test
    public void pauseFreezesTheClockResumeAndRestartContinue() throws Exception {
        // No import here: the chart JSON is written straight into the files dir and its path is
        // handed to PlayActivity as an extra.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File chart = new File(dir, "chart.json");
        try (FileOutputStream out = new FileOutputStream(chart)) {
            out.write(CHART.getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("extra_chart_path", chart.getPath()).putExtra("extra_music_path", new File(dir, "m.mp3").getPath());
        PlayActivity play = startPlay(intent);
        idle(PlayActivity.INTRO_MS + 500);
        // A back press opens the pause menu, and idle(0) runs any main-looper work that is already
        // due.
        play.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        assertTrue(play.gameView.isMenuVisible());
        assertEquals(View.VISIBLE, play.findViewById(ViewIds.pause_overlay).getVisibility());
        // chartTime is read at 0.5 s into the chart; with the menu up it must not move during the
        // following second.
        double paused = play.renderer.chartTime();
        idle(1000);
        tap(play); // ignored while the menu shows
        assertEquals(paused, play.renderer.chartTime(), 1e-9);

        // Tapping 继续 (Continue) hides the overlay and lets the clock run again.
        clickText(play.getWindow().getDecorView(), "继续");
        assertEquals(View.GONE, play.findViewById(ViewIds.pause_overlay).getVisibility());
        // 500 ms more takes the clock from 0.5 s to 1.0 s, so the tap hits the first note, index
        // 0, as the only judged entry.
        idle(500);
        tap(play);
        assertEquals(1, play.session.notes.size());
        assertEquals(0, ((ChartNoteEntry) play.session.notes.get(0)).index);

        play.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        // Retry clears the session's judged notes, closes the menu and replays the intro. One
        // second past INTRO_MS the clock is back at 1.0 s within 20 ms, and the first note can be
        // judged again.
        play.findViewById(ViewIds.btn_retry).performClick();
        idle(0);
        assertTrue(play.session.notes.isEmpty());
        assertFalse(play.gameView.isMenuVisible());
        idle(PlayActivity.INTRO_MS + 1000);
        assertEquals(1.0, play.renderer.chartTime(), 0.02);
        tap(play);
        assertEquals(0, ((ChartNoteEntry) play.session.notes.get(0)).index);
    }

    @Test
    public void onlineChartsAreDownloadedAndPlayed() throws Exception {
        // The online tab lists the server's charts; clicking a row downloads that chart, adds it
        // to the local library as its one entry and starts PlayActivity.
        LocalChartActivity library = Robolectric.buildActivity(LocalChartActivity.class).setup().get();
        library.tabOnline.performClick();
        waitFor(() -> library.onlineLoaded && !library.filteredReviews.isEmpty());
        clickRow(library.chartList).performClick();
        waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
        assertEquals(1, library.chartEntries.size());
        PlayActivity play = startPlay(shadowOf(library).getNextStartedActivity());
        // The wait is INTRO_MS plus the first note's sect scaled by 1000, which puts the tap on
        // that note.
        idle(PlayActivity.INTRO_MS + Math.round(play.renderer.notes.get(0).sect * 1000));
        tap(play);
        assertEquals(0, ((ChartNoteEntry) play.session.notes.get(0)).index);

        // PlayRecorderActivity: download by chart id, then play with recording on.
        PlayRecorderActivity recorder = Robolectric.buildActivity(PlayRecorderActivity.class,
                new Intent().putExtra("chartId", "c1")).setup().get();
        waitFor(() -> shadowOf(recorder).peekNextStartedActivity() != null);
        Intent next = shadowOf(recorder).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("extra_chart_path")).isFile());
        assertTrue(next.getBooleanExtra("extra_record_video", false));
    }

    @Test
    public void judgingRules() throws Exception {
        // tap 1 s, hold 2-3 s, drag 4 s, flick 5 s
        PlaySession session = new PlaySession();
        // In this format type 1 is a tap, 3 a hold, 2 a drag and 4 a flick; the fifth note is a
        // fake tap at 5 s. The judgements asserted below add up to four, so the fake note is not
        // counted.
        session.chart = ChartLoader.loadFromString("{\"offset\":0.0,\"judgeLineList\":[{\"bpm\":120.0,\"notesAbove\":["
                + "{\"type\":1,\"time\":64},{\"type\":3,\"time\":128,\"holdTime\":64},{\"type\":2,\"time\":256},"
                + "{\"type\":4,\"time\":320},{\"type\":1,\"time\":320,\"isFake\":true}],\"notesBelow\":[]}]}");
        GameRenderer judge = new GameRenderer(session);
        // The tap's down comes 50 ms after its 1 s note and still counts among the two perfects.
        touch(judge, 1.05, MotionEvent.ACTION_DOWN, 0);
        touch(judge, 1.06, MotionEvent.ACTION_UP, 0);
        touch(judge, 2.0, MotionEvent.ACTION_DOWN, 0);
        touch(judge, 2.5, MotionEvent.ACTION_UP, 0); // hold let go early: miss
        touch(judge, 3.95, MotionEvent.ACTION_DOWN, 0); // the drag under a finger: perfect
        touch(judge, 3.96, MotionEvent.ACTION_UP, 0);
        touch(judge, 5.1, MotionEvent.ACTION_DOWN, 0);
        touch(judge, 5.1, MotionEvent.ACTION_MOVE, 200); // flick 100 ms late: good
        // Seeking to 9 s, past every note, and running one update lets the renderer finish the
        // chart and judge whatever is left.
        NativeAudioEngine.seek(9);
        judge.update(judge.chartTime());
        assertTrue(judge.isFinished());
        PlayResult r = judge.buildResult();
        assertEquals(2, r.perfect);
        assertEquals(1, r.goodLate);
        assertEquals(1, r.miss);
        // The order is tap perfect, hold miss, drag perfect, flick good, so the longest unbroken
        // run is the last two.
        assertEquals(2, r.maxCombo);
        assertEquals(662500, r.score);
        // 62.36 ms is the population standard deviation of the hit offsets +50 (tap), -50 (drag)
        // and +100 (flick). The mean is 33.33, the squared deviations are 277.8, 6944.4 and
        // 4444.4, their average is 3888.9, and its square root is 62.36. The missed hold adds no
        // offset.
        assertEquals(62.36, r.stdDevMs, 0.01);
    }

    /**
     * The audio position is set to t seconds before the event goes in, so the touch is judged at
     * t. The event carries x with y 0; a move to x 200 after a down at 0 is what makes the flick.
     */
    static void touch(GameRenderer judge, double t, int action, float x) {
        NativeAudioEngine.seek(t);
        judge.onTouch(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    /**
     * Writes one UTF-8 text entry and closes it before the next.
     */
    static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    /**
     * Builds PlayActivity through its full setup and waits until gameView is non-null, because tap
     * needs it.
     */
    static PlayActivity startPlay(Intent intent) throws Exception {
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        waitFor(() -> play.gameView != null);
        return play;
    }

    /**
     * Both events share the current uptime, so the tap is judged at whatever chart time the looper
     * clock has reached.
     */
    static void tap(PlayActivity play) {
        long now = SystemClock.uptimeMillis();
        play.gameView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        play.gameView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Builds a pack zip in the cache dir and passes its file Uri to onActivityResult with request
     * code 7001, the way a picker result would arrive. The music entry is plain text because
     * nothing in these tests decodes it.
     */
    static LocalChartActivity importedLibrary() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "chart.json", CHART);
            put(out, "music.mp3", "not decoded here");
            put(out, "info.txt", "name: Test Song\ncomposer: C\ncharter: D\nlevel: 7\n");
        }
        LocalChartActivity library = Robolectric.buildActivity(LocalChartActivity.class).setup().get();
        library.onActivityResult(7001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        // The import is not done when onActivityResult returns, so the test waits until the
        // filtered list holds the one imported entry.
        waitFor(() -> library.filteredEntries.size() == 1);
        return library;
    }

    /** The first row of the list, laid out. */
    static View clickRow(RecyclerView list) {
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind its first rows; before
        // layout there is no holder for findViewHolderForAdapterPosition to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    static void clickText(View root, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop clicks only exact
        // labels and clicks each of them. idle(0) then runs what the clicks posted.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) v.performClick();
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; idle(0) runs
     * only tasks that are already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
