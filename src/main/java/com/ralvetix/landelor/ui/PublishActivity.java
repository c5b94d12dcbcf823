/*
 * Builds the publish screen from the launching Intent. It reads a local video path, a song name, a
 * serialized PlayResult and a rating, sizes a preview box to the screen, and points a VideoView at
 * the file. The song field is pre-filled when a name was passed. Both EditTexts go to the publish
 * button's ActionClickListener2, so it works with whatever text the fields hold when the button is
 * tapped.
 */
package com.ralvetix.landelor.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ralvetix.landelor.game.PlayResult;

import app.core.ViewIds;
import app.core.LayoutIds;

import app.callbacks.VideoPreparedListener;
import app.callbacks.ClickDispatcher2;
import app.callbacks.ActionClickListener2;

public class PublishActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    public String videoPath;
    public String songName;
    public PlayResult playResult;
    /**
     * Starts empty. onCreate then replaces it with the "rating" extra and falls back to "" again
     * when that extra is absent.
     */
    public String rating = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(0xFFFFFFFF);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(
                getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(true);

        setContentView(LayoutIds.activity_publish);

        videoPath = getIntent().getStringExtra("videoPath");
        songName = getIntent().getStringExtra("songName");
        // Missing extras become empty strings so later code can call String methods without null
        // checks.
        if (songName == null) songName = "";

        playResult = (PlayResult) getIntent().getSerializableExtra("playResult");
        rating = getIntent().getStringExtra("rating");
        if (rating == null) rating = "";

        findViewById(ViewIds.btn_back).setOnClickListener(new ClickDispatcher2(this, 6));
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The preview is the screen width minus 32dp, and its height is three quarters of that
        // width. For example, a 1080px screen at density 3 gives 1080 - 96 = 984px wide and 738px
        // high.
        int maxWidth = metrics.widthPixels - (int) (32 * metrics.density);
        int maxHeight = (int)(maxWidth * 0.75f);

        FrameLayout previewBox = findViewById(ViewIds.preview_box);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(maxWidth, maxHeight);
        previewParams.gravity = android.view.Gravity.CENTER;
        // The box gets fixed pixel bounds and is centred within its LinearLayout parent.
        previewBox.setLayoutParams(previewParams);

        VideoView preview = findViewById(ViewIds.preview);
        if (videoPath != null) {
            preview.setVideoURI(Uri.parse("file://" + videoPath));
        }
        // The prepared listener gets the same width and height bounds as the box and the view
        // itself.
        preview.setOnPreparedListener(new VideoPreparedListener(maxWidth, maxHeight, preview));

        EditText etDesc = findViewById(ViewIds.et_desc);
        EditText etSong = findViewById(ViewIds.et_song);
        if (songName != null && !songName.isEmpty()) {
            etSong.setText(songName);
        }

        findViewById(ViewIds.btn_publish).setOnClickListener(new ActionClickListener2(this, etDesc, etSong, 4));
    }
}
