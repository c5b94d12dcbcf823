package com.ralvetix.landelor.game;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart: its judge lines and the offset of chart time against the music.
 */
public class Chart {
    public List<JudgeLine> judgeLineList = new ArrayList<>();
    /// seconds
    public double offset;
    /// > 0 selects the new rules for negative line alpha in the renderer
    public int formatVersion;
    /// runtime: end of the last note in seconds (filled by ChartLoader)
    public transient double chartEndTimeSec;
}
