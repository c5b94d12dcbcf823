/*
 * Plays the address from the videoUrl extra in a VideoView; the loop extra, true when absent, is
 * passed to the prepared listener together with the view.
 */
package com.ralvetix.landelor.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.LoopPreparedListener;

/**
 * 视频播放器Activity
 */
public class VideoPlayerActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_video_player);

        VideoView videoView = findViewById(ViewIds.video);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // Without a videoUrl nothing is set on the view, so the screen stays empty.
        boolean loop = getIntent().getBooleanExtra("loop", true);

        if (videoUrl != null) {
            videoView.setVideoURI(Uri.parse(videoUrl));

            // 设置是否循环
            videoView.setOnPreparedListener(new LoopPreparedListener(loop, videoView));
        }
    }
}
