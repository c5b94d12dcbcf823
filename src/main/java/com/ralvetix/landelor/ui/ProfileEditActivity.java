/*
 * Lets the logged-in user edit nickname, bio and gender and replace the avatar and background
 * images. Nickname, gender and background URL are restored from the "landelor_account" preferences
 * and the avatar URL from AppUtils, with images fetched on worker threads through loadImage.
 * Picked images come back through onActivityResult, which previews the URI and starts an upload
 * thread. save blocks re-entry with the saving flag before handing the values to a worker, and
 * postUpdate is the blocking form POST helper.
 */
package com.ralvetix.landelor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.impl.c_2;

import app.callbacks.SearchTextWatcher;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Scanner;

import app.core.DrawableRes;
import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ActionRunnable;
import app.callbacks.UiTask;
import app.callbacks.BitmapLoader2;
import app.callbacks.ProfileEditClickListener;

import app.landelor.support.AppUtils;

/**
 * ProfileEditActivity（个人资料编辑页）
 * 头像/背景图上传；昵称/简介/性别设置；保存。
 */
public class ProfileEditActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    public CircleImageView avatarImage;
    public ImageView backgroundImage;
    public FrameLayout backgroundBox;

    public EditText nicknameInput, bioInput;
    public TextView bioCountText;
    public TextView usernameText;

    public TextView secretSegment, maleSegment, femaleSegment;
    public String gender = "保密"; // 默认保密

    public TextView saveTopText;
    public Button saveButton;

    public String username = "";
    /**
     * True from the moment save starts a request; while it is true, save returns immediately.
     */
    public boolean saving = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_profile_edit);

        // 浅色系统栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);

        // 绑定控件
        avatarImage = findViewById(ViewIds.iv_avatar);
        backgroundImage = findViewById(ViewIds.iv_bg);
        backgroundBox = findViewById(ViewIds.box_bg);
        nicknameInput = findViewById(ViewIds.et_nickname);
        bioInput = findViewById(ViewIds.et_bio);
        bioCountText = findViewById(ViewIds.tv_bio_count);
        usernameText = findViewById(ViewIds.tv_username);
        secretSegment = findViewById(ViewIds.seg_secret);
        maleSegment = findViewById(ViewIds.seg_male);
        femaleSegment = findViewById(ViewIds.seg_female);
        saveTopText = findViewById(ViewIds.tv_save_top);
        saveButton = findViewById(ViewIds.btn_save);
        ImageView backButton = findViewById(ViewIds.iv_back);
        TextView pickAvatarText = findViewById(ViewIds.tv_pick_avatar);

        // 背景预览按轮廓裁剪
        backgroundBox.setClipToOutline(true);

        // 用户名只读展示
        username = AppUtils.getUsername(this);
        // An empty username shows 未登录 and also skips the background task at the end of onCreate.
        usernameText.setText(username.isEmpty() ? "未登录" : username);

        // 恢复本地缓存的昵称与性别（如果有）
        SharedPreferences prefs = getSharedPreferences("landelor_account", MODE_PRIVATE);
        String nickname = prefs.getString("nickname", "");
        nicknameInput.setText(nickname);
        // setGender maps the empty default to 保密 and styles the segments to match.
        setGender(prefs.getString("gender", ""));

        // 加载头像与背景图
        String avatarUrl = AppUtils.getAvatar(this);
        String bgUrl = prefs.getString("background", "");
        if (!avatarUrl.isEmpty()) loadImage(240, avatarImage, avatarUrl);
        if (!bgUrl.isEmpty()) loadImage(720, backgroundImage, bgUrl);

        // 交互
        backButton.setOnClickListener(new ProfileEditClickListener(this, 0));
        pickAvatarText.setOnClickListener(new ProfileEditClickListener(this, 1));
        avatarImage.setOnClickListener(new ProfileEditClickListener(this, 2));
        backgroundBox.setOnClickListener(new ProfileEditClickListener(this, 3));

        // 性别按钮：分段样式切换（保密/男/女）
        secretSegment.setOnClickListener(new ProfileEditClickListener(this, 4));
        maleSegment.setOnClickListener(new ProfileEditClickListener(this, 5));
        femaleSegment.setOnClickListener(new ProfileEditClickListener(this, 6));

        // 保存
        saveButton.setOnClickListener(new ProfileEditClickListener(this, 7));
        saveTopText.setOnClickListener(new ProfileEditClickListener(this, 8));

        // 简介输入监听
        bioInput.addTextChangedListener(new SearchTextWatcher(this, 2));

        // 已登录时启动后台任务
        if (!username.isEmpty()) new Thread(new UiTask(this,6)).start();
    }

    /**
     * Same joining rule as the profile page's helper, but with the base passed in: null or empty
     * gives "", a value starting with "http" is kept, and otherwise a slash is inserted only when
     * missing, so "a.png" becomes base + "/a.png".
     */
    public static String toAbsoluteUrl(String base, String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http")) return path;
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * The request code passed here comes back in onActivityResult, where 8101 means avatar and
     * 8102 means background; other codes do nothing there.
     */
    public final void pickImage(int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, requestCode);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without a URI return before any preview or upload.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        if (requestCode == 8101) { // avatar
            // The local URI is shown straight away, before the upload thread runs; the boolean
            // given to ActionRunnable is true only for the avatar endpoint.
            avatarImage.setImageURI(uri);
            Toast.makeText(this, "正在上传...", Toast.LENGTH_SHORT).show();
            new Thread(new ActionRunnable(this, "/api/users/me/avatar", true, uri, 4)).start();
        } else if (requestCode == 8102) { // background
            backgroundImage.setImageURI(uri);
            Toast.makeText(this, "正在上传...", Toast.LENGTH_SHORT).show();
            new Thread(new ActionRunnable(this, "/api/users/me/background", false, uri, 4)).start();
        }
    }

    public final void setGender(String g) {
        // Null or empty falls back to 保密; a value matching none of the three labels is stored but
        // leaves every segment off.
        if (g == null || g.isEmpty()) g = "保密";
        gender = g;
        styleSegment(secretSegment, "保密".equals(gender));
        styleSegment(maleSegment, "男".equals(gender));
        styleSegment(femaleSegment, "女".equals(gender));
    }

    public final void save() {
        if (saving) return;
        String nickname = nicknameInput.getText().toString().trim();
        String bio = bioInput.getText().toString().trim();
        String g = gender;
        if ("保密".equals(g)) g = "保密";

        // The flag, disabled button and 保存中... label all change on the calling thread before the
        // worker starts, so a quick second tap stops at the saving check.
        saving = true; // 防重入
        saveButton.setEnabled(false);
        saveButton.setText("保存中...");

        new Thread(new c_2(this, nickname, g, bio, 11)).start();
    }

    // 后台加载图片到指定视图
    public final void loadImage(int sizePx, ImageView iv, String url) {
        if (url.isEmpty()) return;
        iv.setTag(url); // 防串图
        new Thread(new BitmapLoader2(this, url, sizePx, iv, 1)).start();
    }

    public static void styleSegment(TextView tv, boolean on) {
        // The selected segment gets bg_seg_on with white bold text, others bg_seg_off with grey
        // normal text.
        tv.setBackgroundResource(on ? DrawableRes.bg_seg_on : DrawableRes.bg_seg_off);
        tv.setTextColor(on ? 0xFFFFFFFF : 0xFF6C7A87);
        tv.setTypeface(null, on ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }


    /**
     * Does network I/O on the calling thread, which Android forbids on the main thread; returns
     * true only when the response parses as JSON with "ok" true.
     */
    public final boolean postUpdate(String path, String key, String value) {
        try {
            String base = AppUtils.getServerUrl(this);
            java.net.URL url = new java.net.URL(base + path);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Only the token and value are URL-encoded; key goes in as given, and a null value is
            // sent as empty, e.g. token=T&nickname=A+B.
            String body = "token=" + URLEncoder.encode(AppUtils.getToken(this), "UTF-8") +
                    "&" + key + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
            try {
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes("UTF-8"));
                }
                int code = conn.getResponseCode();
                // Error responses are read from the error stream so their JSON can still be
                // parsed; if that stream is null the Scanner throws and the method returns false.
                InputStream is = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
                String resp;
                // The \A delimiter makes next() return the whole body; an empty body becomes {}
                // and so yields false.
                try (Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A")) {
                    resp = s.hasNext() ? s.next() : "{}";
                }
                org.json.JSONObject resJ = new org.json.JSONObject(resp);
                return resJ.optBoolean("ok", false);
            } finally {
                // Disconnect runs even when writing or parsing throws, before the outer catch
                // turns the exception into false.
                conn.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

}
