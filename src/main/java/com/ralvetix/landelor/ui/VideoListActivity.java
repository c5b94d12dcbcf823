/*
 * Shows a list of videos under a title built from the optional "chartName" extra. The back button
 * uses ClickDispatcher2 code 9. onCreate loads videos through AppUtils.fetchFeed, then attaches a
 * VideoListAdapter built from this activity.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ClickDispatcher2;
import app.callbacks.VideoListAdapter;

import app.landelor.support.AppUtils;

public class VideoListActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX;

    public ArrayList videos;

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(
                savedInstanceState);
        setContentView(LayoutIds.activity_video_list);

        String chartName =
                getIntent()
                        .getStringExtra(
                                "chartName");
        // Without the extra, the title keeps the layout's default text.
        if (chartName != null) {
            TextView title = (TextView)
                    findViewById(
                            ViewIds.tv_title);
            title.setText(
                    chartName
                            + " \u00b7 相关视频");
        }

        ImageButton back = (ImageButton)
                findViewById(
                        ViewIds.btn_back);
        back.setOnClickListener(
                new ClickDispatcher2(
                        this,
                        9));

        // Called directly in onCreate, so the screen is not set up until fetchFeed returns. The
        // result is stored before the adapter is created.
        videos = AppUtils.fetchFeed(this);

        RecyclerView rv = (RecyclerView)
                findViewById(
                        ViewIds.rv_videos);
        rv.setLayoutManager(
                new LinearLayoutManager(
                        this));
        rv.setAdapter(new VideoListAdapter(
                this));
    }
}
