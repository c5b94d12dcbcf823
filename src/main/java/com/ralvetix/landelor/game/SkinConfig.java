package com.ralvetix.landelor.game;

/**
 * Hit effect settings of a skin (respack.json).
 */
public class SkinConfig {
    /// {columns, rows} of the hit_fx sprite sheet
    public int[] hitFx;
    public float hitFxScale;
    public boolean hitFxRotate;
    public boolean hitFxTinted = true;
    /// seconds; 0 or less means one beat
    public float hitFxDuration;
}
