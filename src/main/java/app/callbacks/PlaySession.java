/*
 * Holds the mutable settings for one play of a chart: the chart and notes, speed and its limit,
 * titles, media, lyrics and skin paths, timing offsets and preview length. The static volatile
 * `instance` lets one session be shared across threads. Defaults are speed 1.0, limit 1.25 and an
 * 8000 ms preview.
 */
package app.callbacks;

import com.ralvetix.landelor.game.Chart;

import java.util.ArrayList;

public final class PlaySession {
    public static volatile PlaySession instance;
    public Chart chart;
    public final ArrayList notes = new ArrayList<>();
    public float speed = 1.00f;
    public float speedLimit = 1.25f;
    public String title = "";
    public String artist = "";
    public String mediaPath = null;
    public String coverUrl = null;
    public long previewDurationMs = 8000L;
    public float leadInSec = 0f;
    public float leadOutSec = 0f;
    public String lyricsPath = null;
    public float timeOffset = 0f;
    public String skinDir = null;
    public PlaySession() {}
}
