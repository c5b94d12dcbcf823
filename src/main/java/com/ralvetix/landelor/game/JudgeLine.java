package com.ralvetix.landelor.game;

import java.util.ArrayList;
import java.util.List;

/**
 * A judge line: its bpm, notes on both sides and events. Event and note times are in chart
 * units t; seconds = t × 1.875 / bpm (bpm 120 when not positive).
 */
public class JudgeLine {
    public double bpm = 120.0;
    public boolean invertRotation;
    /// non-zero: the line is bound to a UI element and is neither drawn nor its notes
    public int attachUiElementId;
    public List<Note> notesAbove = new ArrayList<>();
    public List<Note> notesBelow = new ArrayList<>();
    public List<SpeedEvent> speedEvents = new ArrayList<>();
    public List<MoveEvent> judgeLineMoveEvents = new ArrayList<>();
    public List<LineEvent> judgeLineRotateEvents = new ArrayList<>();
    public List<LineEvent> judgeLineDisappearEvents = new ArrayList<>();
    public List<MoveEvent> judgeLineScaleEvents = new ArrayList<>();
    public List<LineEvent> judgeLineInclineEvents = new ArrayList<>();
    public List<ColorEvent> judgeLineColorEvents = new ArrayList<>();
    public List<TriggerEvent> triggerEvents = new ArrayList<>();

    /// runtime: notesAbove and notesBelow by time, each with isAbove and master set (ChartLoader)
    public transient List<Note> notes;

    private transient EventCursor moveX, moveY, scaleX, scaleY;

    /** Seconds to chart units t. */
    public double toLineTime(double sec) {
        return sec * (bpm > 0 ? bpm : 120.0) / 1.875;
    }

    /**
     * The line's state at tSec seconds of chart time, written into out (a new LineState when out
     * is null). aspect is the playfield's width / height; x and y are fractions of it, so it does
     * not enter them.
     */
    public LineState computeState(LineState out, double tSec, float aspect) {
        LineState s = out != null ? out : new LineState();
        if (moveX == null) {
            moveX = new EventCursor();
            moveY = new EventCursor();
            scaleX = new EventCursor();
            scaleY = new EventCursor();
        }
        double t = toLineTime(tSec);
        double x = 0.5, y = 0.5, angle = 0, alpha = 1, sx = 1, sy = 1;
        if (judgeLineMoveEvents != null && !judgeLineMoveEvents.isEmpty()) {
            x = EventUtils.getMoveEventVal1(t, judgeLineMoveEvents, moveX);
            y = EventUtils.getMoveEventVal2(t, judgeLineMoveEvents, moveY);
        }
        if (judgeLineRotateEvents != null && !judgeLineRotateEvents.isEmpty()) {
            angle = EventUtils.getEventVal(t, judgeLineRotateEvents);
        }
        if (invertRotation) angle = -angle;
        if (judgeLineDisappearEvents != null && !judgeLineDisappearEvents.isEmpty()) {
            alpha = EventUtils.getEventVal(t, judgeLineDisappearEvents);
        }
        if (judgeLineScaleEvents != null && !judgeLineScaleEvents.isEmpty()) {
            sx = EventUtils.getMoveEventVal1(t, judgeLineScaleEvents, scaleX);
            sy = EventUtils.getMoveEventVal2(t, judgeLineScaleEvents, scaleY);
        }
        float[] rgb = judgeLineColorEvents != null && !judgeLineColorEvents.isEmpty()
                ? EventUtils.getColorVal(t, judgeLineColorEvents) : null;
        s.x = (float) x;
        // Move events count y from the bottom, the state from the top.
        s.y = (float) (1.0 - y);
        s.angle = (float) angle;
        s.alpha = (float) alpha;
        s.red = rgb != null ? rgb[0] : 1f;
        s.green = rgb != null ? rgb[1] : 1f;
        s.blue = rgb != null ? rgb[2] : 1f;
        s.lengthScale = (float) sx;
        s.widthScale = (float) sy;
        s.perspective = judgeLineInclineEvents != null && !judgeLineInclineEvents.isEmpty()
                ? (float) Math.sin(Math.toRadians(EventUtils.getEventVal(t, judgeLineInclineEvents))) : Float.NaN;
        s.invalid = !Float.isFinite(s.x) || !Float.isFinite(s.y) || !Float.isFinite(s.angle);
        s.hidden = s.invalid;
        s.notesHidden = s.invalid;
        return s;
    }

    /**
     * Multiplier for a note distPx from the line: kind 0 alpha, 1 size, 2 x spread, 3 distance.
     * This line format has no control curves, so it is always 1.
     */
    public float getControl(float distPx, int kind) {
        return 1f;
    }
}
