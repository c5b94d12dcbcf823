package com.ralvetix.landelor.game;

/**
 * Note speed of a line from startTime to endTime (event mode 1).
 */
public class SpeedEvent extends TimedEvent {
    public double value, endValue;
}
