package com.ralvetix.landelor.game;

/**
 * The state of a judge line at one time (JudgeLine.computeState). x and y are fractions of the
 * playfield from its top-left corner.
 */
public class LineState {
    public float x = 0.5f, y = 0.5f;
    /// degrees, clockwise on screen
    public float angle;
    /// a negative alpha is a flag for the renderer
    public float alpha = 1f;
    public float red = 1f, green = 1f, blue = 1f;
    public float lengthScale = 1f, widthScale = 1f;
    /// NaN = off
    public float perspective = Float.NaN;
    public boolean hidden, notesHidden, invalid;
}
