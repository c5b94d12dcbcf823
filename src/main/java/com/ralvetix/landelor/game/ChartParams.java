package com.ralvetix.landelor.game;

/**
 * A trigger on a judge line (event mode 8) at one time in chart units t.
 */
public class ChartParams {
    public double time;
    public double value;
    public String extra;
    public String name;
    public double offset;
    public int selectedIndex;
}
