package com.ralvetix.landelor.game;

/**
 * One value over time: rotation in degrees (mode 3), alpha (mode 4) or incline in degrees (mode 6).
 */
public class LineEvent extends TimedEvent {
    public double start, end;
}
