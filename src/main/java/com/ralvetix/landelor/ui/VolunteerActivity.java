/*
 * Shows the volunteer screen: a toolbar with a navigation click listener, a fade-and-slide
 * entrance animation on the content root, and a UiTask started on a new thread. addGroup appends
 * one year's names to a MessageBucket list as a single group.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;

import app.core.AnimRes;
import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ClickDispatcher2;
import app.callbacks.MessageBucket;
import app.callbacks.UiTask;

public class VolunteerActivity extends AppCompatActivity {

    public LinearLayout volunteerContainer;

    /**
     * Each call appends exactly one group, even with no names, and keeps the names in argument
     * order.
     */
    public static void addGroup(List<MessageBucket> list, String year, String... names) {
        MessageBucket g = new MessageBucket();
        g.text = year;
        for (String n : names) {
            g.list.add(n);
        }
        list.add(g);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_volunteer);

        MaterialToolbar toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new ClickDispatcher2(this, 10));
        }

        // 入场动画
        View content = findViewById(android.R.id.content);
        if (content != null) {
            Animation anim = AnimationUtils.loadAnimation(this, AnimRes.fade_slide_in);
            content.startAnimation(anim);
        }

        // Assigned before the thread starts, so any read of it from that task sees the view.
        volunteerContainer = findViewById(ViewIds.volunteer_container);

        // 在后台线程执行
        new Thread(new UiTask(this, 11)).start();
    }
}
