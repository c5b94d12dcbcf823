package com.ralvetix.landelor.game;

/**
 * A note on a judge line. Times are in chart units t (seconds = t × 1.875 / bpm). Type 1 tap,
 * 2 drag, 3 hold, 4 flick.
 */
public class Note {
    public int type = 1;
    public double time;
    public double positionX;
    public double holdTime;
    public double speed = 1.0;
    public float size = 1f;
    public float xScale = 1f;
    public float alpha = 1f;
    public float judgeArea = 1f;
    /// seconds before its time the note fades in; negative means always visible
    public float visibleTime = -1f;
    public float yOffset;
    public boolean isFake;
    public boolean useOfficialSpeed;

    // Runtime fields, filled by ChartLoader. Transient so that ChartSaver writes none of them
    // (master points back at the line).
    public transient boolean isAbove;
    public transient JudgeLine master;
    /// floor position of the head and of the hold end, in t·speed units
    public transient double floorPosition, holdEndFloorPosition;
    /// head time and hold end time in seconds
    public transient double sect, holdEndTime;
    /// hold body length in playfield heights per unit of note speed
    public transient double holdLength;
}
