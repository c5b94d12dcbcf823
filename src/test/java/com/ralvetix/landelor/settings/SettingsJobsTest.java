/*
 * Checks that settings reach the rest of the app. The slider and toggles change the extras
 * LocalChartActivity puts on the PlayActivity intent and switch off menu music. Skins are imported
 * from a zip, selected, used by ChartRenderer and deleted. The calibration screen saves a measured
 * offset that the settings screen then shows, and chart and skin zips opened from other apps are
 * imported. skinZip and put build zips in the cache dir, and touch feeds one MotionEvent through a
 * view's own dispatch.
 */
package com.ralvetix.landelor.settings;

import static com.ralvetix.landelor.testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callbacks.ChartRenderer;
import app.callbacks.PlaySession;
import app.core.ViewIds;

import com.ralvetix.landelor.R;
import com.ralvetix.landelor.ui.CalibrationActivity;
import com.ralvetix.landelor.ui.ChartLibrary;
import com.ralvetix.landelor.ui.ImportChartActivity;
import com.ralvetix.landelor.ui.ImportSkinActivity;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.PlayActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.ui.SettingsToggle;
import com.ralvetix.landelor.ui.SkinManager;
import com.ralvetix.landelor.util.BgmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sliderAndToggleChangeWhatPlayReceives() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View slider = settings.findViewById(ViewIds.slider_scroll_speed);
        // The slider is given a 400 px width here, so a touch at x 400 is its right end, which
        // reads 3.0x.
        slider.layout(0, 0, 400, 60);
        touch(slider, MotionEvent.ACTION_DOWN, 400);
        touch(slider, MotionEvent.ACTION_UP, 400);
        assertEquals("3.0x", ((TextView) settings.findViewById(ViewIds.tv_scroll_value)).getText().toString());
        // A lone ACTION_UP is enough to flip the mirror switch and, below, the menu music toggle.
        touch(settings.findViewById(ViewIds.switch_mirror), MotionEvent.ACTION_UP, 0);
        SettingsToggle bgm = settings.findViewById(R.id.switch_menu_bgm);
        assertTrue(bgm.checked);
        touch(bgm, MotionEvent.ACTION_UP, 0);

        LocalChartActivity library = Robolectric.buildActivity(LocalChartActivity.class).setup().get();
        // Turning the menu music toggle off is read back through BgmManager.
        assertFalse(BgmManager.isEnabled());
        // Only the intent that startPlay starts is checked, not the files the entry names.
        ChartLibrary.ChartEntry entry = new ChartLibrary.ChartEntry();
        entry.name = "Song";
        entry.level = "IN 12";
        entry.chartFile = "p/chart.json";
        entry.musicFile = "p/music.wav";
        library.startPlay(entry);
        Intent play = shadowOf(library).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The slider's 3.0 and the mirror switch reach PlayActivity as extra_scroll_speed and
        // extra_mirror_x.
        assertEquals(3.0f, play.getFloatExtra("extra_scroll_speed", 0f), 1e-4);
        assertTrue(play.getBooleanExtra("extra_mirror_x", false));
    }

    @Test
    public void skinIsImportedSelectedUsedByRendererAndDeleted() throws Exception {
        File zip = skinZip("Neon");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ViewIds.row_import_skin).performClick();
        // The import row starts a picker for a result; receiveResult hands the zip's Uri back as
        // that picker's answer.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        TextView current = settings.findViewById(ViewIds.tv_skin_current);
        // The label only reads Neon once the import has finished, so the test waits on it.
        waitFor(() -> current.getText().toString().equals("Neon"));

        PlaySession session = new PlaySession();
        // skinDir comes from the selected skin, so the renderer below reads that skin's files.
        session.skinDir = SkinManager.getSelectedSkinDir(app);
        ChartRenderer renderer = new ChartRenderer(session);
        // Once applyTypeface has run at 800×450, the renderer's values come from the skin. hitFx
        // [4,2] in respack.json gives four columns and two rows, and the 7×5 click.png becomes the
        // tap note bitmap, 7 pixels wide.
        renderer.applyTypeface(app, 800, 450, null);
        assertEquals(4, renderer.hitFxColumns);
        assertEquals(2, renderer.hitFxRows);
        assertEquals(7, renderer.tapNoteBitmap.getWidth());

        ViewGroup list = settings.findViewById(ViewIds.skin_list_container);
        // The imported skin's row is child 1 of the list, and that row's second child opens the
        // delete dialog.
        ViewGroup skinRow = (ViewGroup) list.getChildAt(1);
        skinRow.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_btn_positive).performClick();
        // The looper is run so that work posted by the dialog's positive button finishes before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SkinManager.listSkins(app).isEmpty());
        assertEquals("", SkinManager.getSelectedSkinId(app));
        // One row is left in the list after the skin is gone.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void calibrationSavesTheMeasuredOffset() {
        // Every source gets a 2000 ms duration, long enough for the beats at 500, 1000 and 1500
        // ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The settings screen is kept as a controller so it can be paused and resumed after
        // calibration.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) calibration.findViewById(android.R.id.content)).getChildAt(0);
        // Child 2 of the calibration layout is the tap button, and child 3 is the one clicked to
        // save and finish.
        View tap = root.getChildAt(2);
        // Taps 40, 20 and 30 ms after the beats at 500, 1000 and 1500 ms: the player is 30 ms late.
        for (int at : new int[] {540, 1020, 1530}) {
            // Each wait is the target time minus the player's current position, so the taps land
            // at 540, 1020 and 1530 ms player time. Their mean offset, (40 + 20 + 30) / 3 = 30 ms,
            // is what gets saved.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at - calibration.player.getCurrentPosition()));
            tap.performClick();
        }
        root.getChildAt(3).performClick();
        // The saved value is read from the landelor_prefs file under audio_offset, within 0.5 ms.
        assertEquals(30f, app.getSharedPreferences("landelor_prefs", Context.MODE_PRIVATE).getFloat("audio_offset", 0f), 0.5f);
        assertTrue(calibration.isFinishing());
        // Pausing and resuming the settings screen makes it show the stored 30 as "30ms".
        settings.pause().resume();
        assertEquals("30ms", ((TextView) settings.get().findViewById(ViewIds.tv_audio_offset_value)).getText().toString());
    }

    @Test
    public void packsSentFromOtherAppsAreImported() throws Exception {
        File chartZip = new File(app.getCacheDir(), "song.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(chartZip))) {
            // The entries sit under a song/ folder inside the zip; the music entry is four bytes
            // of text, and the chart is formatVersion 3 with one tap.
            put(out, "song/chart.json", "{\"formatVersion\":3,\"offset\":0,\"judgeLineList\":[{\"bpm\":120,"
                    + "\"notesAbove\":[{\"type\":1,\"time\":32,\"positionX\":0,\"holdTime\":0,\"speed\":1}]}]}");
            put(out, "song/music.wav", "RIFF");
            put(out, "song/info.txt", "name: Imported Song\nlevel: 7\ncomposer: C\ncharter: D\n");
        }
        ImportChartActivity chart = Robolectric.buildActivity(ImportChartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(chartZip))).setup().get();
        // ImportChartActivity finishes by itself once the import is done, after starting
        // LocalChartActivity.
        waitFor(chart::isFinishing);
        List<ChartLibrary.ChartEntry> entries = ChartLibrary.loadList(app, ChartLibrary.KIND_PLAY);
        assertEquals("Imported Song", entries.get(0).name);
        assertTrue(new File(ChartLibrary.getChartsRootDir(app, ChartLibrary.KIND_PLAY), entries.get(0).chartFile).isFile());
        assertEquals(LocalChartActivity.class.getName(),
                shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(chartZip), "application/zip"), 0);
        // Resolving a zip ACTION_VIEW yields activities with exactly two distinct labels.
        assertEquals(2, targets.stream().map(t -> t.loadLabel(app.getPackageManager()).toString()).distinct().count());

        File noMusic = new File(app.getCacheDir(), "nomusic.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(noMusic))) {
            // A pack with only chart.json and no music is refused: the list stays at one entry,
            // and no new folder is left under the charts root.
            put(out, "song/chart.json", "{}");
        }
        ImportChartActivity refused = Robolectric.buildActivity(ImportChartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(noMusic))).setup().get();
        waitFor(refused::isFinishing);
        assertEquals(1, ChartLibrary.loadList(app, ChartLibrary.KIND_PLAY).size());
        assertEquals(1, ChartLibrary.getChartsRootDir(app, ChartLibrary.KIND_PLAY).list().length);

        ImportSkinActivity skin = Robolectric.buildActivity(ImportSkinActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(skinZip("Plain")))).setup().get();
        // Importing a skin from another app also selects it.
        waitFor(skin::isFinishing);
        assertEquals("Plain", SkinManager.listSkins(app).get(0).name);
        assertEquals(SkinManager.listSkins(app).get(0).id, SkinManager.getSelectedSkinId(app));
    }

    private File skinZip(String name) throws Exception {
        // The skin's click.png is a 7×5 bitmap filled with 0xFF00FF00, opaque green in ARGB, and
        // written out as PNG.
        Bitmap bmp = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        File zip = new File(app.getCacheDir(), name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // respack.json gives the skin its name and hitFx [4, 2]; the PNG entry is left open
            // until the stream closes.
            put(out, name + "/respack.json", "{\"name\":\"" + name + "\",\"hitFx\":[4,2]}");
            out.putNextEntry(new ZipEntry(name + "/click.png"));
            out.write(png.toByteArray());
        }
        return zip;
    }

    /**
     * This put leaves its entry open: putNextEntry closes the previous entry, and closing the
     * stream finishes the last one.
     */
    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes("UTF-8"));
    }

    /**
     * Goes through dispatchTouchEvent, so the view's touch handling sees the event at (x, 10); the
     * event is then recycled.
     */
    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
