/*
 * Manages menu background music through one static looping MediaPlayer, an enabled flag stored in
 * SharedPreferences, and a volume level. loadPreference() restores the flag, and start() creates
 * the player when needed and plays it. pause() and resume() keep the player alive, while stop()
 * releases it so the next start() builds a new one. All state is static, so every caller shares
 * the same player.
 */
package com.ralvetix.landelor.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.core.RawIds;

/**
 * 菜单背景音乐管理器。
 */
public class BgmManager {

    private static final String PREFS = "landelor_prefs";
    private static final String PREF_MENU_BGM = "menu_bgm_enabled";

    private static MediaPlayer player = null;
    /** 默认开启，由 loadPreference() 读取用户上次的设置。 */
    private static boolean enabled = true;
    /** 默认音量 0.35，可由 setVolume() 调节。 */
    private static float volume = 0.35f;

    /** 读取用户的 BGM 开关偏好。 */
    public static void loadPreference(Context ctx) {
        // The flag defaults to true when the key has never been written.
        enabled = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREF_MENU_BGM, true);
    }

    /** 设置并保存是否启用 BGM，关闭时暂停播放。 */
    public static void setEnabled(Context ctx, boolean on) {
        enabled = on;
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_MENU_BGM, on).apply();
        // Turning BGM off only pauses playback and keeps the player until stop(); resume() will
        // not restart it while the flag is off.
        if (!on) pause();
    }

    /** 是否启用 BGM。 */
    public static boolean isEnabled() {
        return enabled;
    }

    /** 启动播放（必要时先创建 player）。 */
    public static void start(Context ctx) {
        // While BGM is disabled, no player is created at all.
        if (!enabled) return;
        if (player == null) {
            try {
                // Uses the application context so the static player does not keep the caller's
                // Activity reachable.
                player = MediaPlayer.create(ctx.getApplicationContext(), RawIds.menu_bgm);
                if (player != null) {
                    player.setLooping(true);
                    // Applies the stored volume, so a setVolume() call made before the first
                    // start() still takes effect.
                    player.setVolume(volume, volume);
                    // 设置音频流类型为 MUSIC（媒体音量）
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
            } catch (Exception ignored) {
                // Creation failed, so player stays null and the next start() tries to create it
                // again.
                player = null;
            }
        }
        // This also restarts an existing paused player, so start() can act as resume().
        if (player != null && !player.isPlaying()) {
            try {
                player.start();
            } catch (Exception ignored) {}
        }
    }

    /** 暂停但不释放（以便之后续播）。 */
    public static void pause() {
        if (player != null && player.isPlaying()) {
            try {
                player.pause();
            } catch (Exception ignored) {}
        }
    }

    /** 若已启用且之前被暂停，恢复播放。 */
    public static void resume() {
        if (!enabled) return;
        if (player != null && !player.isPlaying()) {
            try {
                player.start();
            } catch (Exception ignored) {}
        }
    }

    /** 停止并释放资源。 */
    public static void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) player.stop();
                player.release();
            } catch (Exception ignored) {}
            // The reference is cleared even if stop/release threw, so the next start() creates a
            // fresh player.
            player = null;
        }
    }

    /** 设置 BGM 音量（0.0 ~ 1.0），同步作用到当前 player。 */
    public static void setVolume(float v) {
        // Out-of-range input is clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        float clamped = Math.max(0f, Math.min(1f, v));
        volume = clamped;
        if (player != null) {
            try {
                player.setVolume(clamped, clamped);
            } catch (Exception ignored) {}
        }
    }
}
