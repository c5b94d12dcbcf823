/*
 * Plain data holder for a timed RGB color transition that can optionally repeat.
 */
package com.ralvetix.landelor.game;

public class ColorEvent {
    public float startR, startG, startB;
    public float endR, endG, endB;
    public double startTime, endTime;
    public boolean loop = false;
    public double loopLength = 0;
}
