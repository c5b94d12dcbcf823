package com.ralvetix.landelor.game;

/**
 * Fields shared by speed, move and line events: the time span in chart units t and the easing.
 */
public class TimedEvent {
    public double startTime, endTime;
    public int easingType;
    /// partial easing window within 0..1
    public double easingLeft = 0.0, easingRight = 1.0;
    public boolean bezier;
    /// cubic bezier control points {x1, y1, x2, y2}
    public float[] bezierPoints;
    /// lookup table built from bezierPoints (Easing.buildBezierLut), a cache
    public transient float[] bezierLut;
    public boolean loop;
    public double loopLength;
}
