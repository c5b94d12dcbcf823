/*
 * Checks the chart model without Android: sampleChart builds a two-line chart with every event
 * kind, which is saved and reloaded through ChartSaver and ChartLoader, sampled through
 * JudgeLine.computeState and EventUtils, and packed into a zip for ZipPackUtils and InfoFileUtils.
 * The helpers fill plain fields, and lineEv sets easing through EditorConstants.applyEasing. Times
 * are in chart units; at bpm b one unit lasts 1.875/b seconds, the rate the asserts use.
 */
package com.ralvetix.landelor.game;

import static org.junit.Assert.*;

import com.ralvetix.landelor.util.ChartSaver;
import com.ralvetix.landelor.util.InfoFileUtils;
import com.ralvetix.landelor.util.ZipPackUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chart model, its rules and the chart files (plain JUnit: nothing here needs Android). */
public class ChartModelTest {

    /**
     * A fresh temporary folder for each test, removed afterwards, so files from one test never
     * reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static Note note(int type, double time, double hold) {
        Note n = new Note();
        n.type = type; n.time = time; n.holdTime = hold;
        return n;
    }

    static SpeedEvent speed(double s, double e, double v, double ev) {
        SpeedEvent x = new SpeedEvent();
        x.startTime = s; x.endTime = e; x.value = v; x.endValue = ev;
        return x;
    }

    /**
     * Easing is applied after start and end are set; per the asserts below, row 0 is the straight
     * line and row 7 the custom bezier.
     */
    static LineEvent lineEv(double s, double e, double v, double ev, int easing) {
        LineEvent x = new LineEvent();
        x.startTime = s; x.endTime = e; x.start = v; x.end = ev;
        EditorConstants.applyEasing(easing, x);
        return x;
    }

    /**
     * The first line has notes out of time order (hold at 32 and tap at 8 above, flick at 16
     * below), speed 1 until 16 then 2, and one event of each kind; the second line has no notes or
     * events.
     */
    static Chart sampleChart() {
        Chart c = new Chart();
        c.offset = 0.25;
        JudgeLine l = new JudgeLine();
        l.bpm = 150; l.invertRotation = true;
        l.notesAbove.add(note(3, 32, 16));
        l.notesAbove.add(note(1, 8, 0));
        l.notesBelow.add(note(4, 16, 0));
        l.speedEvents.add(speed(0, 16, 1, 1));
        l.speedEvents.add(speed(16, 999999, 2, 2));
        MoveEvent m = new MoveEvent();
        m.startTime = 0; m.endTime = 16; m.start = 0.2; m.end = 0.8; m.start2 = 0; m.end2 = 1;
        EditorConstants.applyEasing(4, m);
        l.judgeLineMoveEvents.add(m);
        l.judgeLineRotateEvents.add(lineEv(0, 16, 0, 90, 2));
        LineEvent custom = lineEv(16, 32, 0, 1, 7);
        l.judgeLineDisappearEvents.add(lineEv(0, 16, 0, 1, 0));
        l.judgeLineDisappearEvents.add(custom);
        ColorEvent col = new ColorEvent();
        col.startTime = 0; col.endTime = 16; col.startR = 1; col.startG = 0; col.startB = 0; col.endR = 0; col.endG = 0; col.endB = 1;
        l.judgeLineColorEvents.add(col);
        TriggerEvent tr = new TriggerEvent();
        tr.time = 4; tr.tier = 2; tr.extra = "x";
        l.triggerEvents.add(tr);
        c.judgeLineList.add(l);
        c.judgeLineList.add(new JudgeLine());
        return c;
    }

    @Test
    public void savedChartLoadsBackWithRuntimeFields() throws Exception {
        Chart c = sampleChart();
        File f = new File(tmp.getRoot(), "charts_make/a/chart.json");
        ChartSaver.save(f, c);
        // Loads from the saved path; the comparison below writes both charts back to JSON so every
        // saved field is checked at once.
        Chart back = ChartLoader.loadFromFile(f.getPath());

        // Same lines, notes and events: the loaded chart writes the same JSON.
        assertEquals(ChartSaver.toJson(c), ChartSaver.toJson(back));
        assertTrue(back.judgeLineList.get(0).triggerEvents.get(0) instanceof TriggerEvent);
        assertTrue(back.judgeLineList.get(0).judgeLineDisappearEvents.get(1).bezier);

        JudgeLine l = back.judgeLineList.get(0);
        // The loaded line merges above and below notes into notes, here in time order 8, 16, 32,
        // and links each note to its line as master.
        assertEquals(3, l.notes.size());
        Note tap = l.notes.get(0), flick = l.notes.get(1), hold = l.notes.get(2);
        assertEquals(8, tap.time, 0);
        assertTrue(tap.isAbove && hold.isAbove && !flick.isAbove);
        assertSame(l, hold.master);
        // Speed 1 up to t 16, then 2: hold from 32 to 48.
        assertEquals(16 + 32, hold.floorPosition, 1e-9);
        assertEquals(16 + 64, hold.holdEndFloorPosition, 1e-9);
        assertEquals(32 * 1.875 / 150, hold.sect, 1e-9);
        assertEquals(48 * 1.875 / 150, hold.holdEndTime, 1e-9);
        assertEquals(32 * 0.6 * 1.875 / 150, hold.holdLength, 1e-9);
        assertEquals(tap.floorPosition, tap.holdEndFloorPosition, 0);
        assertEquals(hold.holdEndTime, back.chartEndTimeSec, 1e-9);
        assertTrue(back.judgeLineList.get(1).notes.isEmpty());
        assertNull(ChartLoader.loadFromString("null"));
    }

    @Test
    public void lineStateFollowsEventsWithEasing() {
        JudgeLine l = sampleChart().judgeLineList.get(0);
        // 8 × 1.875 / 150 = 0.1 s, which is time 8, halfway through the 0..16 events.
        double sec = 8 * 1.875 / 150; // t 8, half way through the first events
        LineState s = l.computeState(null, sec, 16f / 9f);
        assertEquals(0.2 + 0.6 * 0.25, s.x, 1e-6);               // quad in: 0.25 of the way
        assertEquals(1 - 0.25, s.y, 1e-6);                       // y 0→1 → 0.25, top-down
        // Sine out at halfway gives sin(π/4) ≈ 0.707 of 90 degrees, and invertRotation flips the
        // sign; the linear alpha is 0.5, and the colour is halfway from red to blue.
        assertEquals(-90 * Math.sin(Math.PI / 4), s.angle, 1e-4); // sine out, inverted
        assertEquals(0.5, s.alpha, 1e-6);
        assertEquals(0.5f, s.red, 1e-6); assertEquals(0f, s.green, 1e-6); assertEquals(0.5f, s.blue, 1e-6);
        assertEquals(1f, s.lengthScale, 0);
        assertTrue(Float.isNaN(s.perspective) && !s.invalid);

        // After the events their end values hold; before them the start values.
        LineState out = new LineState();
        // computeState fills and returns the LineState it is given, and makes one when given null.
        assertSame(out, l.computeState(out, 100.0, 1f));
        assertEquals(0.8, out.x, 1e-6); assertEquals(0, out.y, 1e-6); assertEquals(-90, out.angle, 1e-4);
        assertEquals(1f, out.blue, 0); assertEquals(1f, out.alpha, 1e-6);
        assertEquals(0.2, l.computeState(null, -1, 1f).x, 1e-6);

        // Custom bezier (row 7) passes through its ends; the straight one is linear.
        LineEvent bz = l.judgeLineDisappearEvents.get(1);
        assertEquals(0, EventUtils.sampleEasing(0, bz), 1e-6);
        assertEquals(1, EventUtils.sampleEasing(1, bz), 1e-6);
        // With control points (1/3, 1/3) and (2/3, 2/3) the bezier is a straight line, so 0.3 maps
        // to 0.3.
        EditorConstants.applyValue(bz, new float[]{1 / 3f, 1 / 3f, 2 / 3f, 2 / 3f});
        assertEquals(0.3, EventUtils.sampleEasing(0.3, bz), 1e-3);
        // A partial window renormalises its part of the curve: quad in over 0.5..1.
        LineEvent part = lineEv(0, 1, 0, 1, 4);
        part.easingLeft = 0.5;
        // Worked: the window maps 0.5 to 0.75 on quad in, giving 0.5625; subtracting the window
        // start's 0.25 and dividing by the span 1 − 0.25 = 0.75 gives about 0.417.
        assertEquals((0.5625 - 0.25) / 0.75, EventUtils.sampleEasing(0.5, part), 1e-9);
        // Colour events have no easing and stay linear; applyEasing leaves them alone.
        ColorEvent ce = l.judgeLineColorEvents.get(0);
        EditorConstants.applyEasing(4, ce);
        assertEquals(0.25, EventUtils.sampleEasing(0.25, ce), 0);
    }

    @Test
    public void floorPositionIntegratesSpeed() {
        // Speed 2 on 0..4, a ramp 2→4 on 4..8, a gap on 8..10, speed 1 on 10..12. Worked: at 10
        // the floor is 2·4 + 3·4 + 4·2 = 28, the gap keeping the last value 4; past 12 the value 1
        // holds, so time 14 gives 28 + 2 + 2.
        java.util.List<SpeedEvent> ev = Arrays.asList(speed(0, 4, 2, 2), speed(4, 8, 2, 4), speed(10, 12, 1, 1));
        assertEquals(4, EventUtils.getFloorPosition(2, ev), 1e-9);
        assertEquals(8 + 12 + 8, EventUtils.getFloorPosition(10, ev), 1e-9); // 4→8 ramps 2→4, then 4 holds
        assertEquals(28 + 2 + 2, EventUtils.getFloorPosition(14, ev), 1e-9);
        assertEquals(-2, EventUtils.getFloorPosition(-1, ev), 1e-9);          // before the first event
        // With no events the floor position equals the time.
        assertEquals(5, EventUtils.getFloorPosition(5, null), 0);
        SpeedEvent quad = speed(0, 2, 0, 3);
        EditorConstants.applyEasing(4, quad);                                  // 3·(t/2)² over 0..2 → 2
        assertEquals(2, EventUtils.getFloorPosition(2, Arrays.asList(quad)), 1e-9);
    }

    @Test
    public void packZipIsDetectedAndDescribed() throws Exception {
        File src = tmp.newFolder("src");
        ChartSaver.save(new File(src, "chart.json"), sampleChart());
        Files.write(new File(src, "music.ogg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(src, "illustration.jpg").toPath(), new byte[]{4});
        InfoFileUtils.Info info = new InfoFileUtils.Info();
        info.name = "曲名: A"; info.chart = "chart.json"; info.music = "music.ogg"; info.illustration = "illustration.jpg";
        info.composer = "C"; info.charter = "D"; info.difficulty = "IN"; info.level = "12";
        InfoFileUtils.writeInfoTxt(new File(src, "info.txt"), info, "A", 95.5, 80);
        File zip = new File(tmp.getRoot(), "pack_1.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String n : new String[]{"chart.json", "music.ogg", "illustration.jpg", "info.txt"}) {
                z.putNextEntry(new ZipEntry("song/" + n));
                z.write(Files.readAllBytes(new File(src, n).toPath()));
                z.closeEntry();
            }
        }

        // The pack unpacks under charts_play into a folder named after the zip, pack_1, and the
        // chart, music, background and info files are found inside its nested song folder.
        ZipPackUtils.DetectedPack p = ZipPackUtils.extractAndDetect(zip, new File(tmp.getRoot(), "charts_play"));
        File dir = new File(tmp.getRoot(), "charts_play/pack_1/song");
        assertEquals("pack_1", p.rootDir.getName());
        assertEquals(new File(dir, "chart.json"), p.chartFile);
        assertEquals(new File(dir, "music.ogg"), p.musicFile);
        assertEquals(new File(dir, "illustration.jpg"), p.bgFile);
        assertEquals(new File(dir, "info.txt"), p.infoFile);
        assertNotNull(ChartLoader.loadFromFile(p.chartFile.getPath()));

        // The name containing a colon comes back unchanged, and the label joins difficulty and
        // level as IN Lv.12.
        InfoFileUtils.Info read = InfoFileUtils.readInfoFile(p.infoFile);
        assertEquals("曲名: A", read.name);
        assertEquals("D", read.charter);
        assertEquals("IN Lv.12", InfoFileUtils.buildDifficultyLabel(read, p.chartFile));
        // The chart file holds no metadata; a chart with top-level names gives them.
        assertEquals("", InfoFileUtils.readInfoFromChartFile(p.chartFile).name);
        // Only the top-level name and level are read, not the line's name no, and with no
        // difficulty the label is just Lv.3; a missing info file reads as null.
        Files.write(new File(dir, "b.json").toPath(), "{\"judgeLineList\":[{\"name\":\"no\"}],\"name\":\"B\",\"level\":3}".getBytes("UTF-8"));
        InfoFileUtils.Info fromChart = InfoFileUtils.readInfoFromChartFile(new File(dir, "b.json"));
        assertEquals("B", fromChart.name);
        assertEquals("Lv.3", InfoFileUtils.buildDifficultyLabel(fromChart, null));
        assertNull(InfoFileUtils.readInfoFile(new File(dir, "none.txt")));
    }
}
