package com.ralvetix.landelor.game;

import com.ralvetix.landelor.util.ChartSaver;

import app.callbacks.BitmapLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Reads the chart.json that ChartSaver writes and fills the runtime fields that the renderer
 * and the editor read: each line's merged note list and each note's side, line, floor
 * positions and times in seconds.
 */
public final class ChartLoader {

    public static Chart loadFromFile(String path) throws IOException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(path)) {
            bytes = BitmapLoader.readAll(in);
        }
        // ChartSaver writes with FileWriter, in the platform charset.
        return loadFromString(new String(bytes, Charset.defaultCharset()));
    }

    /** A chart from JSON text with its runtime fields filled; null for a JSON null. */
    public static Chart loadFromString(String json) throws IOException {
        Chart chart = ChartSaver.fromJson(json);
        if (chart == null) return null;
        double end = 0;
        if (chart.judgeLineList != null) {
            for (JudgeLine line : chart.judgeLineList) {
                if (line == null) continue;
                ArrayList<Note> notes = new ArrayList<>();
                addNotes(line, line.notesAbove, true, notes);
                addNotes(line, line.notesBelow, false, notes);
                notes.sort(Comparator.comparingDouble(n -> n.time));
                line.notes = notes;
                for (Note n : notes) end = Math.max(end, n.holdEndTime);
            }
        }
        chart.chartEndTimeSec = end;
        return chart;
    }

    private static void addNotes(JudgeLine line, java.util.List<Note> side, boolean above, ArrayList<Note> out) {
        if (side == null) return;
        double secPerT = 1.875 / (line.bpm > 0 ? line.bpm : 120.0);
        for (Note n : side) {
            if (n == null) continue;
            n.isAbove = above;
            n.master = line;
            double endT = n.time + (n.type == 3 ? Math.max(0.0, n.holdTime) : 0.0);
            n.floorPosition = EventUtils.getFloorPosition(n.time, line.speedEvents);
            n.holdEndFloorPosition = EventUtils.getFloorPosition(endT, line.speedEvents);
            n.sect = n.time * secPerT;
            n.holdEndTime = endT * secPerT;
            // In the renderer's units: a floor distance d lies d × 0.6 × 1.875 / bpm field
            // heights from the line at speed 1.
            n.holdLength = (n.holdEndFloorPosition - n.floorPosition) * 0.6 * secPerT;
            out.add(n);
        }
    }

    private ChartLoader() {}
}
