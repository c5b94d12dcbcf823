package com.ralvetix.landelor.game;

/**
 * The trigger event as the editor view draws it; tier 1, 2 or 3 picks its colour.
 */
public class TriggerEvent extends ChartParams {
    public int tier;
}
