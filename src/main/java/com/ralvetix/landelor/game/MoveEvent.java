package com.ralvetix.landelor.game;

/**
 * Two values over time: x (start/end) and y (start2/end2). Used for the line position, 0..1
 * with y bottom to top (mode 2), and for the line scale (mode 5).
 */
public class MoveEvent extends TimedEvent {
    public double start, end;
    public double start2, end2;
}
