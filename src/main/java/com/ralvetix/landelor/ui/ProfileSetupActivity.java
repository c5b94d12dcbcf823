/*
 * Collects a display name, a gender from a spinner and an optional avatar, sending taps on back,
 * the main button, skip and pick-avatar to ProfileSetupClickListener with indexes 0 to 3. A picked
 * avatar arrives with request code 7001, is kept in avatarUri and is shown in the preview.
 * postForm sends one token-carrying form field to the server and reports the JSON ok flag.
 */
package com.ralvetix.landelor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ProfileSetupClickListener;

import app.landelor.support.AppUtils;

public class ProfileSetupActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    public EditText nameInput;
    public Spinner genderSpinner;
    public TextView pickAvatarText;
    public CircleImageView avatarImage;
    public Button mainButton;
    /**
     * Stays null until a 7001 result with a URI arrives; each later pick replaces it.
     */
    public Uri avatarUri = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_profile_setup);

        // 状态栏深色文字
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );
        getWindow().setStatusBarColor(0xFFEAFBF8);

        // 绑定控件
        nameInput = findViewById(ViewIds.et_name);
        genderSpinner = findViewById(ViewIds.sp_gender);
        pickAvatarText = findViewById(ViewIds.tv_pick_avatar);
        avatarImage = findViewById(ViewIds.iv_reg_avatar);
        mainButton = findViewById(ViewIds.btn_main);
        ImageView backButton = findViewById(ViewIds.iv_back);
        TextView skipText = findViewById(ViewIds.tv_skip);

        backButton.setOnClickListener(new ProfileSetupClickListener(this, 0));
        mainButton.setOnClickListener(new ProfileSetupClickListener(this, 1));
        skipText.setOnClickListener(new ProfileSetupClickListener(this, 2));
        pickAvatarText.setOnClickListener(new ProfileSetupClickListener(this, 3));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold, so cancelled picks and other request codes leave
        // avatarUri untouched.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            avatarUri = data.getData();
            avatarImage.setImageURI(avatarUri);
        }
    }

    /**
     * Blocking network call meant for a worker thread; no timeouts are set, so the
     * HttpURLConnection defaults apply.
     */
    public final boolean postForm(String path, String key, String value) {
        HttpURLConnection conn = null;
        Scanner s = null;
        try {
            String base = AppUtils.getServerUrl(this);
            URL url = new URL(base + path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The value is encoded directly, so a null value makes URLEncoder throw and the method
            // returns false; key goes in unencoded.
            String body = "token=" + URLEncoder.encode(AppUtils.getToken(this), "UTF-8") + "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Responses with a status outside 200 to 299 are read from the error stream; a null
            // stream or a body that is not JSON ends in the catch and returns false.
            InputStream is = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
            s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            // Empty bodies become {}, whose missing ok reads as false.
            String resp = s.hasNext() ? s.next() : "{}";
            org.json.JSONObject resJ = new org.json.JSONObject(resp);
            return resJ.optBoolean("ok", false);
        } catch (Exception e) {
            return false;
        } finally {
            // Closes the Scanner and disconnects on success and failure alike, which is why both
            // are declared outside the try.
            if (s != null) s.close();
            if (conn != null) conn.disconnect();
        }
    }
}
