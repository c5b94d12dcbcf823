/*
 * Drives the chart editor end to end under Robolectric: each test builds the activities, feeds
 * them synthesized touches, clicks and activity results, then checks the chart model, the view
 * state and the files under the app's files directory. Touches go through touch, swipeUp and
 * pinch, which dispatch MotionEvents at pixels taken from EditorView.beatToX and beatToY, so
 * positions are written in chart units rather than pixels. Work that ends later than the click
 * (loading, importing, exporting, copying music, decoding the cover) is awaited with waitFor,
 * while posted UI work is flushed with idle. Dialogs and popup menus are reached through their
 * latest shadows, so each helper acts on whatever the preceding click opened.
 */
package com.ralvetix.landelor.editor;

import static com.ralvetix.landelor.testutil.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import app.core.ViewIds;

import com.ralvetix.landelor.game.Chart;
import com.ralvetix.landelor.game.ChartLoader;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.standin.GameServer;
import com.ralvetix.landelor.testutil.TestServer;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.EditorView;
import com.ralvetix.landelor.ui.MainActivity;
import com.ralvetix.landelor.ui.NewChartActivity;

import effects.HitEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The chart editor's jobs, from the chart tab and the editor's own controls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h520dp")
public class EditorJobsTest {
    /**
     * One judge line at 140 BPM with an offset of 0.5, a single above-line note of type 2 at time
     * 16 and position 1.5, and one rotate event from 0 to 45 with easing 3; the import checks look
     * for exactly these values to tell the imported chart from the editor's own.
     */
    static final String PACK_CHART = "{\"offset\":0.5,\"judgeLineList\":[{\"bpm\":140.0,\"notesAbove\":["
            + "{\"type\":2,\"time\":16.0,\"positionX\":1.5}],\"notesBelow\":[],"
            + "\"judgeLineRotateEvents\":[{\"startTime\":8.0,\"endTime\":12.0,\"start\":0.0,\"end\":45.0,\"easingType\":3}]}]}";
    /**
     * The application's files directory, where the editor keeps its drafts under charts_make and
     * the export is copied; read again in setUp before each test.
     */
    File files;

    @Before
    public void setUp() {
        // Every MediaPlayer data source is reported as 10000 ms long with no preparation delay, so
        // the editor can prepare the text-filled mp3 files used here as if they were audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        files = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void chartTabCreatesSavesListsOpensAndDeletesACharts() throws Exception {
        // The GameServer and the test WorkManager are set up before MainActivity starts; the
        // finally block stops the server even when an assertion fails.
        GameServer server = TestServer.start();
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        try {
            // nav_chart switches to the chart tab, and idle runs the fragment transaction so the
            // fragment tagged chart can be found; with no drafts yet its empty view shows.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(ViewIds.nav_chart).performClick();
            idle();
            ChartHomeFragment home = (ChartHomeFragment) main.getSupportFragmentManager().findFragmentByTag("chart");
            assertEquals(View.VISIBLE, home.emptyView.getVisibility());

            // new chart form, cover from the picker, then the editor with the form's values
            home.requireView().findViewById(ViewIds.btnNew).performClick();
            // The form is built from the intent MainActivity recorded, so it gets exactly the
            // extras the button sent.
            NewChartActivity form = Robolectric.buildActivity(NewChartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            form.findViewById(ViewIds.coverBox).performClick();
            // The cover box starts a picker for result with request code 9101; answering with a
            // PNG file Uri sets the cover that later ends up beside the saved draft.
            ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(9101, pick.requestCode);
            shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("c.png"))));
            form.etName.setText("demo");
            form.etBpm.setText("150");
            // The offset is typed in milliseconds; the editor built below holds 250 as 0.25
            // seconds.
            form.etOffset.setText("250");
            form.etCharter.setText("me");
            form.etComposer.setText("you");
            form.etDifficulty.setText("HD");
            form.findViewById(ViewIds.btnCreate).performClick();
            // Create starts the editor from the form's intent; the asserts check that the BPM
            // reached the first line, that the offset is now in seconds and that the info panel
            // shows difficulty, composer and charter in that order.
            ChartEditorActivity ed = Robolectric.buildActivity(ChartEditorActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
            assertEquals(150.0, ed.chart.judgeLineList.get(0).bpm, 0);
            assertEquals(0.25, ed.offset, 1e-9);
            assertEquals(List.of("HD", "you", "me"), infoShown(ed));
            // The placed note is kept so its time and position can be compared after the draft is
            // saved and loaded again.
            Note placed = placeNote(ed, 2.2, 4.2);

            // save under a name; the chart tab lists it
            ed.findViewById(ViewIds.btnSave).performClick();
            // Confirms the save dialog; the draft lands in charts_make/demo, named after the
            // form's name, with the picked cover stored beside it as illustration.jpg.
            positive();
            File saved = new File(files, "charts_make/demo/chart.json");
            assertTrue(saved.exists());
            assertTrue(new File(saved.getParentFile(), "illustration.jpg").exists());
            // the editor's menu lists the saved charts and loads the picked one
            Chart before = ed.chart;
            // before keeps the current chart object so the wait below can tell when the load has
            // swapped in a new one.
            ed.findViewById(ViewIds.btnMoreIcon).performClick();
            // Menu item 0 opens a list dialog of saved drafts, whose item 0 is the only one, demo;
            // the load completes after the click returns, so the test waits until both the
            // activity and its view hold the new chart.
            menuItem(0);
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
            waitFor(() -> ed.chart != before && ed.editorView.chart == ed.chart);
            assertEquals(placed.time, ed.chart.judgeLineList.get(0).notesAbove.get(0).time, 0);
            // reloadCharts rescans the drafts, and the tab shows exactly one card, titled demo.
            home.reloadCharts();
            assertEquals(1, home.chartContainer.getChildCount());
            View card = home.chartContainer.getChildAt(0);
            assertEquals("demo", ((TextView) card.findViewById(ViewIds.tvName)).getText().toString());

            // open it again from its card; the editor loads its notes and offset
            card.findViewById(ViewIds.btnEdit).performClick();
            // Edit on the card starts a fresh editor on the saved draft; besides the note, the
            // loaded chart keeps the 0.25 offset, a move event starting at 0.5, the cover path,
            // the info fields and the charter.
            ChartEditorActivity ed2 = Robolectric.buildActivity(ChartEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            waitFor(() -> ed2.chart != null && ed2.editorView.chart == ed2.chart);
            Note reloaded = ed2.chart.judgeLineList.get(0).notesAbove.get(0);
            assertEquals(placed.time, reloaded.time, 0);
            assertEquals(placed.positionX, reloaded.positionX, 0);
            assertEquals(0.25, ed2.offset, 1e-9);
            assertEquals(0.5, ed2.chart.judgeLineList.get(0).judgeLineMoveEvents.get(0).start, 0);
            assertTrue(ed2.coverPath.endsWith("illustration.jpg"));
            assertEquals(List.of("HD", "you", "me"), infoShown(ed2));
            assertEquals("me", ed2.charter);
            // a damaged draft fails to load: the editor closes rather than stay without a chart
            Files.write(saved.toPath(), "{\"judgeLineList\":[".getBytes(StandardCharsets.UTF_8));
            card.findViewById(ViewIds.btnEdit).performClick();
            ChartEditorActivity broken = Robolectric.buildActivity(ChartEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            waitFor(broken::isFinishing);

            // delete from the card
            card.findViewById(ViewIds.btnDelete).performClick();
            // The delete button belongs to the card view obtained earlier; positive confirms its
            // dialog, the draft file is removed and the tab falls back to its empty view.
            positive();
            assertFalse(saved.exists());
            assertEquals(View.VISIBLE, home.emptyView.getVisibility());

            // import a pack from the chart tab; the editor opens on the extracted chart
            home.requireView().findViewById(ViewIds.btnImport).performClick();
            // Import starts a file picker for result and gets the pack's Uri back; the editor
            // intent appears only once the pack is unpacked, so the test waits for it.
            ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pack())));
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent opened = shadowOf(main).getNextStartedActivity();
            // The pack is unpacked into a folder under charts_make, its chart.json holds
            // PACK_CHART's note at time 16, and the chart name comes from the pack's info.txt.
            assertTrue(opened.getStringExtra("chart_path").startsWith(new File(files, "charts_make").getAbsolutePath()));
            assertEquals(16.0, ChartLoader.loadFromFile(opened.getStringExtra("chart_path")).judgeLineList.get(0).notesAbove.get(0).time, 0);
            ChartEditorActivity ed3 = Robolectric.buildActivity(ChartEditorActivity.class, opened).setup().get();
            waitFor(() -> ed3.chart != null);
            assertEquals("Frost Step", ed3.chartName);
        } finally {
            server.stop();
        }
    }

    @Test
    public void notesAreUndoneAndLinesBpmOffsetGridAndZoomSet() {
        ChartEditorActivity ed = newEditor();
        EditorView v = ed.editorView;
        JudgeLine line = ed.chart.judgeLineList.get(0);
        // a tap on a blank spot places a note at the snapped time and position
        Note n = placeNote(ed, 2.2, 4.2);
        // Worked: the tap at position 2.2 and time 4.2 lands on the grid at position 2.0 and time
        // 4.25.
        assertEquals(4.25, n.time, 1e-9);
        assertEquals(2.0, n.positionX, 0);
        // a long press deletes it
        touch(v, MotionEvent.ACTION_DOWN, (float) v.beatToX(2.0), (float) v.beatToY(4.25));
        // Advancing the main looper clock 500 ms between down and up turns the touch into a long
        // press before the finger lifts; the long press removes the note.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(v, MotionEvent.ACTION_UP, (float) v.beatToX(2.0), (float) v.beatToY(4.25));
        assertTrue(line.notesAbove.isEmpty());
        // undo brings the note back, redo deletes it again
        ed.findViewById(ViewIds.btnUndo).performClick();
        assertEquals(4.25, ed.chart.judgeLineList.get(0).notesAbove.get(0).time, 1e-9);
        ed.findViewById(ViewIds.btnRedo).performClick();
        assertTrue(ed.chart.judgeLineList.get(0).notesAbove.isEmpty());

        // BPM, offset (ms), grid, a new line, zoom
        ed.bpmInput.setText("150");
        // Setting the text alone applies the value, with no confirm step: the BPM goes to the
        // current line and 250 ms becomes an offset of 0.25 s.
        ed.offsetInput.setText("250");
        assertEquals(150.0, ed.chart.judgeLineList.get(0).bpm, 0);
        assertEquals(0.25, ed.offset, 1e-9);
        ((Spinner) ed.findViewById(ViewIds.spGrid)).setSelection(3);
        // idle lets the spinner's selection callback run before subdivision is read; grid position
        // 3 gives a subdivision of 8.
        idle();
        assertEquals(8, v.subdivision);
        // The added line becomes current at index 1 and takes the BPM of 150 entered above.
        ed.findViewById(ViewIds.btnAddLine).performClick();
        assertEquals(2, ed.chart.judgeLineList.size());
        assertEquals(1, v.currentLine);
        assertEquals(150.0, ed.chart.judgeLineList.get(1).bpm, 0);
        double zoom = v.getZoom();
        // Each zoom-in multiplies the zoom by 1.3, so the expected value is computed from the zoom
        // read just before.
        ed.findViewById(ViewIds.btnZoomIn).performClick();
        assertEquals(zoom * 1.3, v.getZoom(), 1e-9);
        // a two-finger pinch on a blank spot zooms and places no note
        double noteScale = v.noteScale;
        // noteScale is read before the pinch so the ratio can be compared afterwards; the fingers
        // spread from 50 to 150 pixels apart, the zoom grows, the note spacing grows by the same
        // ratio and the new current line stays without notes.
        pinch(v, (float) v.beatToX(1.0), (float) v.beatToY(6.2));
        assertTrue(v.getZoom() > zoom * 1.3);
        // the note spacing follows the zoom over the whole gesture
        assertEquals(v.getZoom() / (zoom * 1.3), v.noteScale / noteScale, 1e-6);
        assertTrue(ed.chart.judgeLineList.get(1).notesAbove.isEmpty());
    }

    @Test
    public void eventsAreCreatedWithEasingEditedAndMadeByTheFreePreview() {
        ChartEditorActivity ed = newEditor();
        EditorView v = ed.editorView;
        JudgeLine line = ed.chart.judgeLineList.get(0);
        // The view starts at beat 40; the gestures below work at beats 44 to 50.
        v.setViewStartBeat(40);
        // event layer on, rotate chip, default curve 2, swipe up on a blank spot
        ed.findViewById(ViewIds.btnToggleEventLayer).performClick();
        assertTrue(v.eventLayerVisible);
        ((LinearLayout) ed.findViewById(ViewIds.eventAddChips)).getChildAt(3).performClick();
        ((Spinner) ed.findViewById(ViewIds.spDefaultCurve)).setSelection(2);
        // Chip 3 selects rotate events, the same kind index 3 passed to showEventEditor below, and
        // curve 2 becomes the easing given to new events; idle runs the spinner's callback.
        idle();
        // A swipe up from beat 44.1 adds a rotate event at the end of the list whose start snaps
        // to 44.0 and whose easing is the default 2.
        swipeUp(v, (float) v.beatToX(0), (float) v.beatToY(44.1));
        LineEvent rotate = line.judgeLineRotateEvents.get(line.judgeLineRotateEvents.size() - 1);
        assertEquals(44.0, rotate.startTime, 1e-9);
        assertEquals(2, rotate.easingType);
        // dragging it up moves it there, and the earlier swipe makes no stray event
        int rotates = line.judgeLineRotateEvents.size();
        // The count is taken first so that any event added by the drag would show; dragging from
        // 44.1 to 46.1 moves the event's start to 46.0.
        touch(v, MotionEvent.ACTION_DOWN, (float) v.beatToX(0), (float) v.beatToY(44.1));
        touch(v, MotionEvent.ACTION_MOVE, (float) v.beatToX(0), (float) v.beatToY(46.1));
        touch(v, MotionEvent.ACTION_UP, (float) v.beatToX(0), (float) v.beatToY(46.1));
        assertEquals(rotates, line.judgeLineRotateEvents.size());
        assertEquals(46.0, rotate.startTime, 1e-9);
        // a copy dragged away keeps the event's own curve, not the default one
        ((Spinner) ed.findViewById(ViewIds.spDefaultCurve)).setSelection(0);
        // With copy on and the default curve now 0, the drag leaves the original at 46.0 and
        // selects a new event at 48.0 that still has easing 2.
        idle();
        ed.findViewById(ViewIds.btnCopy).performClick();
        touch(v, MotionEvent.ACTION_DOWN, (float) v.beatToX(0), (float) v.beatToY(46.1));
        touch(v, MotionEvent.ACTION_MOVE, (float) v.beatToX(0), (float) v.beatToY(48.1));
        touch(v, MotionEvent.ACTION_UP, (float) v.beatToX(0), (float) v.beatToY(48.1));
        assertEquals(46.0, rotate.startTime, 1e-9);
        LineEvent copy = (LineEvent) v.selectedObj;
        assertEquals(48.0, copy.startTime, 1e-9);
        assertEquals(2, copy.easingType);
        // the event editor shows it: a constant value is typed in
        ed.showEventEditor(3, line.judgeLineRotateEvents.indexOf(rotate));
        EditText constant = field(ed, "恒定");
        // Typing one value into the constant field sets start and end to the same number; for 270
        // typed the asserts expect 180 at both ends.
        constant.setText("270");
        assertEquals(180.0, rotate.start, 0);
        assertEquals(180.0, rotate.end, 0);

        // free preview - draw the bar, pan the line, finish: a move and an alpha event
        ed.findViewById(ViewIds.btnMrWizard).performClick();
        // The wizard moves through stages: the button enters stage 1, and a swipe at beat 50 draws
        // the bar, enters stage 2 and shows the wizard bar.
        assertEquals(1, v.mrStage);
        swipeUp(v, (float) v.beatToX(0), (float) v.beatToY(50.1));
        assertEquals(2, v.mrStage);
        assertEquals(View.VISIBLE, ed.findViewById(ViewIds.mrWizardBar).getVisibility());
        int w = v.getWidth(), h = v.getHeight();
        // cx and cy put the line's base position in pixels; y is flipped because baseY counts up
        // from the bottom while screen y counts down. Worked: a drag of +0.1 width and −0.1 height
        // yields a move event from 0.5 to 0.6 in x and an end2 of 0.6 in y.
        float cx = (float) (v.baseX * w), cy = (float) ((1 - v.baseY) * h);
        touch(v, MotionEvent.ACTION_DOWN, cx, cy);
        touch(v, MotionEvent.ACTION_MOVE, cx + 0.1f * w, cy - 0.1f * h);
        touch(v, MotionEvent.ACTION_UP, cx + 0.1f * w, cy - 0.1f * h);
        // Finish writes a move event and an alpha event, both starting at beat 50, and hides the
        // wizard bar.
        ed.findViewById(ViewIds.btnMrFinish).performClick();
        MoveEvent move = line.judgeLineMoveEvents.get(line.judgeLineMoveEvents.size() - 1);
        assertEquals(50.0, move.startTime, 1e-9);
        assertEquals(0.5, move.start, 1e-6);
        assertEquals(0.6, move.end, 1e-3);
        assertEquals(0.6, move.end2, 1e-3);
        assertEquals(50.0, line.judgeLineDisappearEvents.get(line.judgeLineDisappearEvents.size() - 1).startTime, 1e-9);
        assertEquals(View.GONE, ed.findViewById(ViewIds.mrWizardBar).getVisibility());
    }

    @Test
    public void musicIsPickedPreviewedAndThePackExportedAndImported() throws Exception {
        // The extras open a new chart named song at 120 BPM with composer old, which the pack
        // import at the end replaces with Kai.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChartEditorActivity.class)
                .putExtra("new_chart", true).putExtra("chart_name", "song").putExtra("chart_bpm", 120.0)
                .putExtra("chart_composer", "old");
        ChartEditorActivity ed = Robolectric.buildActivity(ChartEditorActivity.class, in).setup().get();
        // the cover [1004] is kept in the chart folder and shown blurred behind the preview
        ed.findViewById(ViewIds.btnPickCover).performClick();
        // The cover picker uses request code 1004; the PNG is copied into charts_make/song as
        // illustration.png, and the preview cover is set only after the result is handled, hence
        // the wait.
        ShadowActivity.IntentForResult coverPick = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(1004, coverPick.requestCode);
        shadowOf(ed).receiveResult(coverPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("cover.png"))));
        assertEquals(new File(files, "charts_make/song/illustration.png").getAbsolutePath(), ed.coverPath);
        waitFor(() -> ed.editorView.previewCover != null);
        Note n = placeNote(ed, 0, 4.2);
        // master is set to the selected line by hand, the link that ChartLoader makes for loaded
        // notes.
        n.master = ed.chart.judgeLineList.get(ed.selectedLine); // as ChartLoader links a loaded note
        // with no music the play button asks for audio [1001]; the pick lands in the chart folder
        ed.findViewById(ViewIds.btnAudio).performClick();
        // With no music, the audio button starts a picker with code 1001; the text file named
        // track.mp3 is copied to music.mp3, and the wait ends once the file exists and musicPlayer
        // is set.
        ShadowActivity.IntentForResult audio = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(1001, audio.requestCode);
        shadowOf(ed).receiveResult(audio.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("track.mp3", "ID3 not audio"))));
        File music = new File(files, "charts_make/song/music.mp3");
        waitFor(() -> music.exists() && ed.musicPlayer != null);
        // the preview plays: the playhead passes the note and its hit is processed
        ed.findViewById(ViewIds.btnAudio).performClick();
        // The second press starts playback; advancing the main looper clock 600 ms moves the
        // playhead past the note, which then sits in passedNotes and has produced a hit effect.
        assertTrue(ed.audioPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ed.editorView.getPlayheadBeat() > n.time);
        assertTrue(ed.editorView.passedNotes.contains(n));
        // its effect stands where the note meets its line, at the tick's time
        HitEffect hit = ed.editorView.hitEffects.get(ed.editorView.hitEffects.size() - 1);
        // The latest effect is checked: the asserts place it at the view's centre within one
        // pixel, as a non-hold hit with a positive time.
        assertEquals(ed.editorView.getWidth() / 2f, hit.x, 1f);
        assertEquals(ed.editorView.getHeight() / 2f, hit.y, 1f);
        assertFalse(hit.isHold);
        assertTrue(hit.time > 0);
        ed.findViewById(ViewIds.btnAudio).performClick();
        assertFalse(ed.audioPlaying);

        // play-test from the cursor in the split stage, then back to the editor
        ed.findViewById(ViewIds.btnTest).performClick();
        // Play-test opens the game stage beside the editor once its gameView exists; exit and idle
        // hide the stage again and clear gameRunning.
        waitFor(() -> ed.gameView != null);
        assertTrue(ed.gameRunning);
        assertEquals(View.VISIBLE, ed.findViewById(ViewIds.gameStageHost).getVisibility());
        ed.findViewById(ViewIds.btnExitPlay).performClick();
        idle();
        assertFalse(ed.gameRunning);
        assertEquals(View.GONE, ed.findViewById(ViewIds.gameStageHost).getVisibility());

        // export a pack: chart.json, music, illustration, info.txt, then written to the chosen place [1003]
        ed.findViewById(ViewIds.btnExport).performClick();
        // Export builds the zip first and then asks where to save it with code 1003, hence the
        // wait; the zip holds exactly four entries in the order chart.json, music.mp3,
        // illustration.png, info.txt.
        waitFor(() -> shadowOf(ed).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult target = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(1003, target.requestCode);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(ed.exportFile)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
        }
        assertEquals(List.of("chart.json", "music.mp3", "illustration.png", "info.txt"), names);
        File out = new File(files, "out.zip");
        // Answering with a file Uri copies the pack there; equal lengths show that the whole file
        // was written.
        shadowOf(ed).receiveResult(target.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        assertEquals(ed.exportFile.length(), out.length());

        // import a pack from the editor's menu [1002]; its chart and music replace the open ones
        ed.findViewById(ViewIds.btnMoreIcon).performClick();
        menuItem(1);
        ShadowActivity.IntentForResult zipPick = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(1002, zipPick.requestCode);
        shadowOf(ed).receiveResult(zipPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pack())));
        waitFor(() -> ed.chart.judgeLineList.get(0).bpm == 140.0 && ed.musicPath != null);
        Chart imported = ed.chart;
        assertEquals(16.0, imported.judgeLineList.get(0).notesAbove.get(0).time, 0);
        assertEquals(3, imported.judgeLineList.get(0).judgeLineRotateEvents.get(0).easingType);
        assertEquals(0.5, ed.offset, 0);
        assertTrue(ed.musicPath.endsWith("music.mp3"));
        assertEquals("Frost Step", ed.chartName);
        assertEquals(List.of("EZ", "Kai", "Rin"), infoShown(ed));
        assertEquals("Kai", ed.composer);
    }

    // ── helpers ──

    ChartEditorActivity newEditor() {
        // A blank editor on a new chart named t at 120 BPM; idle runs the work posted during setup
        // so the view is ready for touches.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChartEditorActivity.class)
                .putExtra("new_chart", true).putExtra("chart_name", "t").putExtra("chart_bpm", 120.0);
        ChartEditorActivity ed = Robolectric.buildActivity(ChartEditorActivity.class, in).setup().get();
        idle();
        return ed;
    }

    /** Taps the editor where position pos and time t are drawn; returns the note placed there. */
    static Note placeNote(ChartEditorActivity ed, double pos, double t) {
        // Positions go through the view's own mapping, so the tap lands where that position and
        // time are drawn at the current zoom and scroll. Fails unless exactly one note joined the
        // selected line's above list, and returns the view's selectedNote, the note that placement
        // selects.
        EditorView v = ed.editorView;
        List<Note> notes = ed.chart.judgeLineList.get(ed.selectedLine).notesAbove;
        int before = notes.size();
        touch(v, MotionEvent.ACTION_DOWN, (float) v.beatToX(pos), (float) v.beatToY(t));
        touch(v, MotionEvent.ACTION_UP, (float) v.beatToX(pos), (float) v.beatToY(t));
        assertEquals(before + 1, notes.size());
        return v.selectedNote;
    }

    /** Picks item i of the editor's popup menu. */
    static void menuItem(int i) {
        // The item is run through its invoke method by reflection on the most recently shown popup
        // menu, with no view to click.
        ReflectionHelpers.callInstanceMethod(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i), "invoke");
    }

    /**
     * A 100-pixel upward stroke in five 20-pixel moves, lifted at the last point.
     */
    static void swipeUp(EditorView v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(v, MotionEvent.ACTION_MOVE, x, y - i * 20);
        touch(v, MotionEvent.ACTION_UP, x, y - 100);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets its own down time equal to its event time; recycle hands it back to the
        // MotionEvent pool after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Two fingers at x spread apart from y; the second lifts first. */
    static void pinch(View v, float x, float y) {
        // ys[i] holds each active pointer's y for step i: one finger, then a second 50 px below,
        // then the pair 100 and 150 px apart, held, then the second lifted. Worked: the gap grows
        // 50 → 100 → 150, a threefold spread.
        float[][] ys = {{y}, {y, y + 50}, {y - 25, y + 75}, {y - 50, y + 100}, {y - 50, y + 100}, {y - 50}};
        // Pointer index 1 shifted into the action bits makes POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys[i].length];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys[i].length];
            for (int p = 0; p < props.length; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = x;
                coords[p].y = ys[i][p];
            }
            long now = SystemClock.uptimeMillis();
            // Each event carries one coordinate per active pointer with ids 0 and 1; the trailing
            // arguments give zero meta and button state, precision 1, device 0, no edge flags,
            // source 0 and no flags.
            MotionEvent e = MotionEvent.obtain(now, now, actions[i], props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The difficulty, composer and charter the parameter panel shows. */
    static List<String> infoShown(ChartEditorActivity ed) {
        List<String> shown = new ArrayList<>();
        // Per the asserts, infoInputs runs difficulty, composer, charter.
        for (EditText et : ed.infoInputs) shown.add(et.getText().toString());
        return shown;
    }

    /** The inspector's input in the row labelled label. */
    static EditText field(ChartEditorActivity ed, String label) {
        // Matches a row whose first child is a TextView with that text and whose second is an
        // EditText; with no match it throws an AssertionError naming the label, failing the test.
        LinearLayout inspector = ed.findViewById(ViewIds.inspector);
        for (int i = 0; i < inspector.getChildCount(); i++) {
            View row = inspector.getChildAt(i);
            if (row instanceof LinearLayout && ((LinearLayout) row).getChildAt(0) instanceof TextView
                    && label.equals(((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString())
                    && ((LinearLayout) row).getChildAt(1) instanceof EditText) {
                return (EditText) ((LinearLayout) row).getChildAt(1);
            }
        }
        throw new AssertionError("no field " + label);
    }

    static void positive() {
        // Acts on the most recently shown dialog; idle then runs what the button posted.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8x8 bitmap compressed as PNG, a real image for the cover picker and the preview
            // decoder.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    File file(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Plain UTF-8 text under any name; the MediaPlayer setup in setUp lets such a file stand
        // as audio.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    File pack() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip");
        // putNextEntry closes the previous entry, so only the last entry needs closeEntry, and the
        // try closes the zip; the mp3 holds text and no illustration entry is written.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("chart.json"));
            out.write(PACK_CHART.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("music.mp3"));
            out.write("not decoded here".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("info.txt"));
            out.write("name: Frost Step\ncomposer: Kai\ncharter: Rin\ndifficulty: EZ\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    static void idle() {
        // Runs the tasks already queued on the main looper without advancing its clock; idleFor is
        // used where time has to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
