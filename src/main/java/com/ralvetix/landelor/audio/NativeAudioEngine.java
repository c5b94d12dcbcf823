package com.ralvetix.landelor.audio;

import android.media.MediaPlayer;
import android.os.SystemClock;

/**
 * Plain stand-in for the app's native (JNI) audio engine, which can't be had. It plays the music
 * through MediaPlayer and gives the play clock: while the music plays the clock is the player's
 * position, otherwise the time since start() on the uptime clock, frozen by pause() and set by
 * seek(). The clock never depends on frames being drawn.
 */
public final class NativeAudioEngine {
    public static MediaPlayer player;
    public static boolean playing;
    public static double basePosSec;
    public static long startUptimeMs;

    private NativeAudioEngine() {}

    /** Loads the music; false when it can't be opened (the clock still runs without it). */
    public static synchronized boolean load(String path) {
        release();
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.prepare();
            player = mp;
            return true;
        } catch (Throwable t) {
            if (mp != null) mp.release();
            return false;
        }
    }

    public static synchronized void setVolume(float volume) {
        if (player != null) player.setVolume(volume, volume);
    }

    public static synchronized void start() {
        if (playing) return;
        playing = true;
        startUptimeMs = SystemClock.uptimeMillis();
        if (player != null && basePosSec >= 0 && basePosSec * 1000 < player.getDuration()) {
            player.seekTo((int) (basePosSec * 1000));
            player.start();
        }
    }

    public static synchronized void pause() {
        if (!playing) return;
        basePosSec = positionSec();
        playing = false;
        if (player != null && player.isPlaying()) player.pause();
    }

    /** Moves the clock (and the music, at the next start) to sec; stops playing. */
    public static synchronized void seek(double sec) {
        pause();
        basePosSec = sec;
    }

    public static synchronized double positionSec() {
        if (!playing) return basePosSec;
        if (player != null && player.isPlaying()) return player.getCurrentPosition() / 1000.0;
        return basePosSec + (SystemClock.uptimeMillis() - startUptimeMs) / 1000.0;
    }

    public static synchronized void release() {
        playing = false;
        basePosSec = 0;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
