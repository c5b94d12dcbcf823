/*
 * Measures the audio offset: a looping calibration track plays, and each tap made while it plays
 * is stored as its signed distance in ms from the nearest 500 ms beat. The taps gather in
 * tapOffsets, measuredOffset averages them, and showStatus shows the tap count, that mean and the
 * saved audio_offset. Saving writes the rounded mean to landelor_prefs and finishes the activity.
 * restart clears the taps and rewinds the track, and the option row either restarts or resets the
 * saved offset to 0. The player pauses and resumes with the activity and is released and nulled in
 * onDestroy.
 */
package com.ralvetix.landelor.ui;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.BackPressedCallback;
import app.callbacks.CalibrationClickListener;
import app.callbacks.ClickAction;
import app.core.RawIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Audio offset calibration: the calibration sound clicks on every beat (every 500 ms from its
 * start, looping); the player taps along, and the mean distance of the taps from the nearest beat
 * is the offset saved as audio_offset (ms) in landelor_prefs.
 */
public class CalibrationActivity extends AppCompatActivity {
    /**
     * Beat spacing in ms; the track position modulo this gives a tap's place within the current
     * beat.
     */
    static final int BEAT_MS = 500;
    private static final String[] OPTIONS = {"重新测量", "恢复默认（0ms）"};

    public MediaPlayer player;
    public SoundPool soundPool;
    public int hitSound;
    /**
     * Signed offsets in ms, each in -250..249: negative means the tap came before the nearest
     * beat, positive after it.
     */
    public final List<Integer> tapOffsets = new ArrayList<>();
    public TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFF4F5F7);

        TextView title = new TextView(this);
        title.setText("音频延迟校准");
        title.setTextSize(20f);
        title.setTextColor(0xFF1C1B1F);
        root.addView(title);
        statusText = new TextView(this);
        statusText.setTextColor(0xFF5A6573);
        statusText.setPadding(0, pad, 0, pad);
        root.addView(statusText);

        Button tap = new Button(this);
        tap.setText("跟随节拍点击");
        tap.setMinHeight(Math.round(160 * getResources().getDisplayMetrics().density));
        tap.setOnClickListener(new CalibrationClickListener(this, 0));
        root.addView(tap);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new CalibrationClickListener(this, 1));
        root.addView(save);
        for (int i = 0; i < OPTIONS.length; i++) {
            TextView option = new TextView(this);
            option.setText(OPTIONS[i]);
            option.setTextColor(0xFF6750A4);
            option.setGravity(Gravity.CENTER);
            option.setPadding(0, pad, 0, 0);
            option.setOnClickListener(new ClickAction(this, i, 0));
            root.addView(option);
        }
        setContentView(root);
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, true, 0));

        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        hitSound = soundPool.load(this, RawIds.calibration_hit, 1);
        player = MediaPlayer.create(this, RawIds.calibration);
        // MediaPlayer.create returns null when it cannot create the player, so each later use
        // checks player for null.
        if (player != null) {
            player.setLooping(true);
        }
        // Starts the first measurement right away, so the beats are already playing when the
        // screen appears.
        restart();
    }

    /** Clears the taps and plays the beats from the start. */
    void restart() {
        tapOffsets.clear();
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
        showStatus();
    }

    /** The mean tap distance from the nearest beat, in ms (positive: the taps come late). */
    float measuredOffset() {
        float sum = 0f;
        for (int d : tapOffsets) {
            sum += d;
        }
        // An empty list gives 0, where the float division would otherwise give NaN.
        return tapOffsets.isEmpty() ? 0f : sum / tapOffsets.size();
    }

    void showStatus() {
        float saved = SettingsActivity.readFloatPref(getSharedPreferences("landelor_prefs", MODE_PRIVATE), "audio_offset", 0f);
        statusText.setText(String.format(Locale.US, "已点击 %d 次，测得延迟 %dms（当前设置 %dms）",
                tapOffsets.size(), Math.round(measuredOffset()), Math.round(saved)));
    }

    public static void onOptionClicked(CalibrationActivity activity, int position, View view) {
        // Position 0 is the first option (a new measurement); any other position resets the saved
        // offset to 0 and only refreshes the status.
        if (position == 0) {
            activity.restart();
        } else {
            activity.getSharedPreferences("landelor_prefs", MODE_PRIVATE).edit().putFloat("audio_offset", 0f).apply();
            activity.showStatus();
        }
    }

    /** A tap: its distance from the nearest beat of the playing sound. */
    public static void onPrimaryButtonClick(CalibrationActivity activity, View view) {
        // Taps without a player or while it is paused are ignored, because the position would not
        // follow the beats.
        if (activity.player == null || !activity.player.isPlaying()) {
            return;
        }
        // Example: at position 1230 ms, inBeat is 230, below 250, so +230 (late); at 1480 ms,
        // inBeat is 480, so 480 - 500 = -20 (20 ms early).
        int inBeat = activity.player.getCurrentPosition() % BEAT_MS;
        activity.tapOffsets.add(inBeat < BEAT_MS / 2 ? inBeat : inBeat - BEAT_MS);
        activity.soundPool.play(activity.hitSound, 1f, 1f, 1, 0, 1f);
        activity.showStatus();
    }

    /** Saves the measured offset and closes. */
    public static void onSecondaryButtonClick(CalibrationActivity activity, View view) {
        if (activity.tapOffsets.isEmpty()) {
            Toast.makeText(activity, "请先跟随节拍点击", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rounds the mean to whole ms before storing it as a float, e.g. a mean of 12.6 is saved
        // as 13.
        float offset = Math.round(activity.measuredOffset());
        activity.getSharedPreferences("landelor_prefs", MODE_PRIVATE).edit().putFloat("audio_offset", offset).apply();
        Toast.makeText(activity, "已保存音频延迟 " + Math.round(offset) + "ms", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public static void handleBackCallback(CalibrationActivity activity) {
        activity.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume also runs right after onCreate, when restart has already started the player;
        // its isPlaying check keeps that from starting it twice.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        // player is set to null after release, so the null checks elsewhere skip it.
        soundPool.release();
    }
}
