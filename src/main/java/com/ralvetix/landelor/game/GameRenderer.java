package com.ralvetix.landelor.game;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.ralvetix.landelor.audio.NativeAudioEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.callbacks.ChartNoteEntry;
import app.callbacks.PlaySession;

/**
 * Plain stand-in for the app's GL game renderer, which is not rebuilt here: a frame is only
 * cleared (transparent, so the background behind the view shows), and the intro generation is
 * kept. The judging below is the game's own logic and is real: it runs on touch events and on
 * the play clock (NativeAudioEngine), never on drawn frames. Judged notes go to
 * PlaySession.notes as ChartNoteEntry (index 0 perfect, 1 good, 2 bad, 3 miss; note; ratio = hit
 * time in chart seconds).
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    /** Half-widths of the judgement windows, in seconds. */
    public static final double PERFECT_WINDOW = 0.08;
    public static final double GOOD_WINDOW = 0.16;
    public static final double BAD_WINDOW = 0.22;

    public final PlaySession session;
    /** The notes that judge (fake notes excluded), by head time. */
    public final ArrayList<Note> notes = new ArrayList<>();
    public final IdentityHashMap<Note, ChartNoteEntry> judged = new IdentityHashMap<>();
    public final ArrayList<ChartNoteEntry> activeHolds = new ArrayList<>();
    /** Pointer id -> {x, y} where it went down or last flicked. */
    public final SparseArray<float[]> pointerStart = new SparseArray<>();
    public final double endTime;
    public float flickDistancePx = 48f;
    public volatile int introGeneration;

    public GameRenderer(PlaySession session) {
        this.session = session;
        double lastEnd = 0;
        Chart chart = session.chart;
        if (chart != null && chart.judgeLineList != null) {
            for (JudgeLine line : chart.judgeLineList) {
                if (line == null || line.notes == null) continue;
                for (Note n : line.notes) {
                    if (n == null || n.isFake) continue;
                    notes.add(n);
                    lastEnd = Math.max(lastEnd, n.type == 3 ? Math.max(n.sect, n.holdEndTime) : n.sect);
                }
            }
        }
        Collections.sort(notes, (a, b) -> Double.compare(a.sect, b.sect));
        endTime = lastEnd + 1.0;
    }

    /** Starts a new intro; the audio is started later only if this generation is still current. */
    public int beginIntro() {
        return ++introGeneration;
    }

    public boolean isIntroGenerationCurrent(int generation) {
        return generation == introGeneration;
    }

    /** The play clock in chart seconds: the music position less the chart and audio offsets. */
    public double chartTime() {
        double offset = session.chart != null && Double.isFinite(session.chart.offset) ? session.chart.offset : 0.0;
        return NativeAudioEngine.positionSec() - offset - session.timeOffset;
    }

    public void reset() {
        session.notes.clear();
        judged.clear();
        activeHolds.clear();
        pointerStart.clear();
    }

    public boolean isFinished() {
        return judged.size() == notes.size() && chartTime() >= endTime;
    }

    public void onTouch(MotionEvent e) {
        double t = chartTime();
        update(t);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int i = e.getActionIndex();
            pointerStart.put(e.getPointerId(i), new float[]{e.getX(i), e.getY(i)});
            judge(t, 0);
            update(t);
        } else if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < e.getPointerCount(); i++) {
                float[] start = pointerStart.get(e.getPointerId(i));
                if (start != null && Math.hypot(e.getX(i) - start[0], e.getY(i) - start[1]) >= flickDistancePx) {
                    start[0] = e.getX(i);
                    start[1] = e.getY(i);
                    judge(t, 1);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_POINTER_UP) pointerStart.remove(e.getPointerId(e.getActionIndex()));
            else pointerStart.clear();
            if (pointerStart.size() == 0) {
                // A hold let go before its end (less the good window) is missed.
                for (ChartNoteEntry hold : activeHolds) {
                    if (t < hold.note.holdEndTime - GOOD_WINDOW) hold.index = 3;
                }
                activeHolds.clear();
            }
        }
    }

    /**
     * A press (kind 0) judges the nearest unjudged tap or hold, a flick gesture (kind 1) the
     * nearest unjudged flick, by the time difference.
     */
    public boolean judge(double t, int kind) {
        Note best = null;
        double bestDiff = kind == 0 ? BAD_WINDOW : GOOD_WINDOW;
        for (Note n : notes) {
            boolean fits = kind == 0 ? (n.type == 1 || n.type == 3) : n.type == 4;
            if (!fits || judged.containsKey(n)) continue;
            double diff = Math.abs(t - n.sect);
            if (diff <= bestDiff) {
                best = n;
                bestDiff = diff;
            }
        }
        if (best == null) return false;
        ChartNoteEntry entry = record(best, bestDiff <= PERFECT_WINDOW ? 0 : bestDiff <= GOOD_WINDOW ? 1 : 2, t);
        if (best.type == 3 && entry.index != 2) activeHolds.add(entry);
        return true;
    }

    /** Runs on the play clock: drags under a finger, finished holds, and misses. */
    public void update(double t) {
        for (Note n : notes) {
            if (judged.containsKey(n)) continue;
            double late = t - n.sect;
            if (n.type == 2 && pointerStart.size() > 0 && Math.abs(late) <= PERFECT_WINDOW) {
                record(n, 0, t);
            } else if (late > (n.type == 2 || n.type == 4 ? GOOD_WINDOW : BAD_WINDOW)) {
                record(n, 3, n.sect);
            }
        }
        for (int i = activeHolds.size() - 1; i >= 0; i--) {
            if (t >= activeHolds.get(i).note.holdEndTime) activeHolds.remove(i);
        }
    }

    public ChartNoteEntry record(Note note, int index, double time) {
        ChartNoteEntry entry = new ChartNoteEntry();
        entry.index = index;
        entry.note = note;
        entry.ratio = time;
        judged.put(note, entry);
        session.notes.add(entry);
        return entry;
    }

    /** Score, accuracy, combo, counts and the timing spread from the judged entries. */
    public PlayResult buildResult() {
        PlayResult r = new PlayResult();
        ArrayList<ChartNoteEntry> sorted = new ArrayList<>(judged.values());
        Collections.sort(sorted, (a, b) -> Double.compare(a.ratio, b.ratio));
        double weights = 0, sum = 0, sumSq = 0;
        int hits = 0, combo = 0;
        for (ChartNoteEntry e : sorted) {
            double errorMs = (e.ratio - e.note.sect) * 1000.0;
            switch (e.index) {
                case 0:
                    r.perfect++;
                    weights += 1.0;
                    combo++;
                    break;
                case 1:
                    if (errorMs < 0) r.goodEarly++;
                    else r.goodLate++;
                    weights += 0.65;
                    combo++;
                    break;
                case 2:
                    r.bad++;
                    weights += 0.3;
                    combo = 0;
                    break;
                default:
                    r.miss++;
                    combo = 0;
                    break;
            }
            r.maxCombo = Math.max(r.maxCombo, combo);
            if (e.index <= 2) {
                hits++;
                sum += errorMs;
                sumSq += errorMs * errorMs;
            }
        }
        int count = notes.size();
        r.score = count > 0 ? (int) Math.round(weights * 1_000_000 / count) : 0;
        r.accuracy = count > 0 ? weights * 100.0 / count : 0;
        if (hits > 0) {
            double mean = sum / hits;
            r.stdDevMs = Math.sqrt(Math.max(0, sumSq / hits - mean * mean));
        }
        return r;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
