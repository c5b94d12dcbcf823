package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AccountInfo;
import app.callbacks.ClickDispatcher2;
import app.callbacks.FollowersAdapter;
import app.callbacks.FollowersLoader;
import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.ViewIds;

import java.util.ArrayList;

/**
 * Followers of one user (extra "username"), each row with a follow button. The list is loaded by
 * FollowersLoader on a background thread.
 */
public class FollowersActivity extends AppCompatActivity {
    public static final int DEFAULT_PAGE = 0;

    public String username;
    /** AccountInfo rows: title = username, subtitle = nickname, imageUrl = avatar, selected = I follow them, enabled = they follow me. */
    public ArrayList followers = new ArrayList();
    public FollowersAdapter followersAdapter;
    public View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_followers);
        username = getIntent().getStringExtra("username");
        if (username == null) username = "";
        emptyView = findViewById(ViewIds.tv_empty);
        RecyclerView list = findViewById(ViewIds.rv_followers);
        list.setLayoutManager(new LinearLayoutManager(this));
        followersAdapter = new FollowersAdapter(this);
        list.setAdapter(followersAdapter);
        findViewById(ViewIds.btn_back).setOnClickListener(new ClickDispatcher2(this, 0));
        new Thread(new FollowersLoader(this, 0)).start();
    }

    /** "已关注"/"互关" while I follow the user, otherwise "关注" (or "回关" when they follow me). */
    public static void bindFollowButton(FollowersActivity activity, TextView button, AccountInfo user) {
        if (user.selected) {
            button.setText(user.enabled ? "互关" : "已关注");
            button.setBackgroundResource(DrawableRes.bg_followed);
            button.setTextColor(0xFF5A6470);
        } else {
            button.setText(user.enabled ? "回关" : "关注");
            button.setBackgroundResource(DrawableRes.bg_follow);
            button.setTextColor(0xFFFFFFFF);
        }
    }
}
