/*
 * Plays one video for review from the "url" extra and shows the title and author extras, or empty
 * text when they are missing. The back, play and speed controls use ReviewVideoClickListener with
 * codes 0 to 2, the seek bar uses PlaybackSeekListener, and separate listeners handle prepare,
 * completion and errors. applyPlaybackSpeed changes the player only once the mediaPlayer field has
 * been set, but always refreshes the speed label. onDestroy removes progressUpdater's pending
 * posts from handler and stops playback.
 */
package com.ralvetix.landelor.ui;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import tasks.FeedRunnable;

import java.util.Locale;

import app.core.ViewIds;
import app.core.LayoutIds;

import app.callbacks.ReviewVideoClickListener;
import app.callbacks.LoopOnCompletionListener;
import app.callbacks.ReviewErrorListener;
import app.callbacks.BackPressedCallback;
import app.callbacks.PlaybackSeekListener;
import app.callbacks.VideoPreparedListener2;

/**
 * 视频审核界面。
 */
public class ReviewVideoActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;
    public VideoView videoView;
    public SeekBar seekBar;
    public ImageButton playButton;
    public TextView timeText;
    public TextView speedText;
    /**
     * Stays null until it is assigned. Until then applyPlaybackSpeed only updates the label.
     */
    public MediaPlayer mediaPlayer;
    public float playbackSpeed = 1.0f;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted through handler. onDestroy removes its pending runs so it cannot fire after the
     * activity is gone.
     */
    public final FeedRunnable progressUpdater = new FeedRunnable(this, 6);
    public boolean seeking = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_review_video);

        getOnBackPressedDispatcher().addCallback(this,
                new BackPressedCallback(this, true, 5));

        videoView = findViewById(ViewIds.video_view);
        seekBar = findViewById(ViewIds.seek_bar);
        playButton = findViewById(ViewIds.btn_play);
        timeText = findViewById(ViewIds.tv_time);
        speedText = findViewById(ViewIds.tv_speed);

        findViewById(ViewIds.btn_back).setOnClickListener(new ReviewVideoClickListener(this, 0));

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String author = getIntent().getStringExtra("author");
        ((TextView) findViewById(ViewIds.tv_title)).setText(title != null ? title : "");
        ((TextView) findViewById(ViewIds.tv_author)).setText(author != null ? author : "");

        playButton.setOnClickListener(new ReviewVideoClickListener(this, 1));
        speedText.setOnClickListener(new ReviewVideoClickListener(this, 2));
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this, 1));

        // A null or empty URL leaves the VideoView with no source.
        if (url != null && !url.isEmpty()) {
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.setOnPreparedListener(new VideoPreparedListener2(this, 1));
        videoView.setOnCompletionListener(new LoopOnCompletionListener());
        videoView.setOnErrorListener(new ReviewErrorListener());
    }

    /**
     * Truncates to whole seconds and prints minutes and seconds, each padded to two digits: 125500
     * ms is 125 s, which prints "02:05". Minutes are never folded into hours, so 3723000 ms prints
     * "62:03".
     */
    public static String formatTime(int ms) {
        int sec = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    public final void applyPlaybackSpeed() {
        try {
            if (mediaPlayer != null) {
                // The playing state is read first because setting a nonzero speed can start a
                // paused player. It is paused again when it was not playing, so the earlier state
                // is kept.
                boolean wasPlaying = videoView.isPlaying();
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(playbackSpeed);
                mediaPlayer.setPlaybackParams(params);
                if (!wasPlaying) mediaPlayer.pause();
            }
        } catch (Exception ignored) {
        }
        // A speed within 0.01 of a whole number prints as an integer, so 2.0 shows "2x". Other
        // speeds print with two decimals, so 1.25 shows "1.25x" and 0.5 shows "0.50x".
        String label = Math.abs(playbackSpeed - Math.round(playbackSpeed)) < 0.01f
                ? Math.round(playbackSpeed) + "x" : String.format(Locale.US, "%.2fx", playbackSpeed);
        speedText.setText(label);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        if (videoView != null) videoView.stopPlayback();
    }
}
