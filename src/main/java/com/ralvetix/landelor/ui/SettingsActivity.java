/*
 * Builds the settings screen over the landelor_prefs store. onCreate gives each slider its range
 * and a SettingsCallbacks with an integer id, gives each click row a SettingsClickListener whose
 * mode is its index, and fills the account rows. Background threads load the e-mail and the
 * broadcast row. onResume calls refreshViews, which pushes the stored values back into every
 * slider, toggle, the aspect control, the key delay label and the skin list. The ids passed to the
 * callbacks pick their action, so they must stay in step with the controls they are attached to.
 */
package com.ralvetix.landelor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.room.e_2;

import app.callbacks.EmailLoader;
import app.callbacks.SettingsCallbacks;
import app.callbacks.SettingsClickListener;
import app.callbacks.SkinOptionClickListener;
import app.core.LayoutIds;
import app.core.ViewIds;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.R;

import java.util.List;
import java.util.Locale;

/**
 * 功能设置: play settings stored in landelor_prefs (read by LocalChartActivity when it starts a
 * chart), skins, account rows and legal texts.
 */
public class SettingsActivity extends AppCompatActivity {
    /** Aspect ratios of the segmented control, by position. */
    public static final float[] aspectRatios = {16f / 9f, 18f / 9f, 21f / 9f, 4f / 3f, 3f / 2f};
    /**
     * Same length and order as aspectRatios, since one position of the segmented control indexes
     * both arrays.
     */
    private static final String[] ASPECT_NAMES = {"16:9", "18:9", "21:9", "4:3", "3:2"};

    public SharedPreferences prefs;
    public TextView scrollSpeedLabel;
    public TextView keyScaleLabel;
    public TextView musicVolumeLabel;
    public TextView sfxVolumeLabel;
    public TextView audioOffsetLabel;
    public TextView bgDimLabel;
    public ActivityResultLauncher<String[]> openDocumentLauncher;

    /** A float setting that may have been stored as another number type or as text. */
    public static float readFloatPref(SharedPreferences sp, String key, float def) {
        // Reads the raw stored object instead of calling getFloat, which throws ClassCastException
        // when the key holds an int, long or string; an int 1 stored here still comes back as 1f.
        Object v = sp.getAll().get(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        if (v instanceof String) {
            try {
                // Text such as "1.5" parses to 1.5f; text that is not a number falls through to
                // def.
                return Float.parseFloat((String) v);
            } catch (NumberFormatException ignored) {
            }
        }
        // Also reached when the key is absent, because the map then yields null, which is neither
        // a Number nor a String.
        return def;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_settings);
        prefs = getSharedPreferences("landelor_prefs", MODE_PRIVATE);
        // The launcher is registered here in onCreate, since registerForActivityResult must be
        // called before the activity is started.
        openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                new SettingsCallbacks(this, 4));

        scrollSpeedLabel = findViewById(ViewIds.tv_scroll_value);
        keyScaleLabel = findViewById(ViewIds.tv_key_scale_value);
        musicVolumeLabel = findViewById(ViewIds.tv_music_vol_value);
        sfxVolumeLabel = findViewById(ViewIds.tv_sfx_vol_value);
        audioOffsetLabel = findViewById(ViewIds.tv_audio_offset_value);
        bgDimLabel = findViewById(ViewIds.tv_bg_dim_value);

        // Arguments are the slider's min, max and step: scroll speed 0.5 to 3 in steps of 0.1, key
        // scale 0.5 to 2 in steps of 0.05, and so on for the rest.
        setupSlider(ViewIds.slider_scroll_speed, 0, 0.5f, 3f, 0.1f);
        setupSlider(ViewIds.slider_key_scale, 5, 0.5f, 2f, 0.05f);
        setupSlider(ViewIds.slider_music_volume, 6, 0f, 1f, 0.01f);
        setupSlider(ViewIds.slider_sfx_volume, 7, 0f, 1f, 0.01f);
        setupSlider(ViewIds.slider_audio_offset, 8, -300f, 300f, 1f);
        setupSlider(ViewIds.slider_bg_dim, 9, 0f, 1f, 0.01f);

        SegmentedControl aspect = findViewById(ViewIds.seg_aspect);
        aspect.setOptions(ASPECT_NAMES);
        aspect.setOptionValues(aspectRatios);
        aspect.setOnSelectionChangedListener(new SettingsCallbacks(this, 10));

        // Each row's index in this array becomes its listener mode, so inserting or reordering an
        // id changes which action every later row triggers.
        int[] rows = {ViewIds.btn_settings_back, ViewIds.btn_reset, ViewIds.btn_delay_minus, ViewIds.btn_delay_plus,
                ViewIds.row_import_skin, ViewIds.row_privacy, ViewIds.row_agreement, ViewIds.row_redlines,
                ViewIds.row_email, ViewIds.row_change_pw, ViewIds.row_forgot_pw, ViewIds.row_clear_cache,
                ViewIds.row_logout};
        for (int mode = 0; mode < rows.length; mode++) {
            findViewById(rows[mode]).setOnClickListener(new SettingsClickListener(this, mode));
        }
        findViewById(R.id.row_calibration).setOnClickListener(
                v -> startActivity(new Intent(this, CalibrationActivity.class)));

        // When logged in, the stored e-mail is shown at once, and EmailLoader then fetches it
        // again on a background thread and reports through callback 14.
        if (AppUtils.isLoggedIn(this)) {
            ((TextView) findViewById(ViewIds.tv_account)).setText("账号：" + AppUtils.getUsername(this));
            handleText(AppUtils.getEmail(this));
            new Thread(new EmailLoader(this, AppUtils.getToken(this), new SettingsCallbacks(this, 14))).start();
            // The broadcast row is shown only when the server confirms a reviewer.
            new Thread(new e_2(this, findViewById(ViewIds.row_shout), findViewById(ViewIds.div_shout), 21)).start();
        } else {
            ((TextView) findViewById(ViewIds.tv_account)).setText("未登录");
            // An empty string makes handleText show 未绑定.
            handleText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the controls always match the stored values when the screen
        // comes back into view.
        refreshViews();
    }

    private void setupSlider(int viewId, int callbackId, float min, float max, float step) {
        SettingsSlider slider = findViewById(viewId);
        slider.setRange(min, max, step);
        slider.setListener(new SettingsCallbacks(this, callbackId));
    }

    /** The bound e-mail, or none. */
    public void handleText(String text) {
        TextView state = findViewById(ViewIds.tv_email_state);
        state.setText(text == null || text.isEmpty() ? "未绑定" : text);
    }

    /** Redraws every control from the stored settings. */
    public void refreshViews() {
        ((SettingsSlider) findViewById(ViewIds.slider_scroll_speed)).setValue(readFloatPref(prefs, "scroll_speed", 1f));
        ((SettingsSlider) findViewById(ViewIds.slider_key_scale)).setValue(readFloatPref(prefs, "key_scale", 1.25f));
        ((SettingsSlider) findViewById(ViewIds.slider_music_volume)).setValue(readFloatPref(prefs, "music_volume", 1f));
        ((SettingsSlider) findViewById(ViewIds.slider_sfx_volume)).setValue(readFloatPref(prefs, "sfx_volume", 1f));
        ((SettingsSlider) findViewById(ViewIds.slider_audio_offset)).setValue(readFloatPref(prefs, "audio_offset", 0f));
        ((SettingsSlider) findViewById(ViewIds.slider_bg_dim)).setValue(readFloatPref(prefs, "bg_dim", 0.6f));

        // The second argument is the callback id; the last is the default used when the key was
        // never stored.
        bindToggle(ViewIds.switch_antialias, 1, "antialias", false);
        bindToggle(ViewIds.switch_show_fps, 2, "show_fps", false);
        bindToggle(ViewIds.switch_mirror, 3, "mirror", false);
        bindToggle(ViewIds.switch_home_video_compress, 4, "home_video_compress", false);
        bindToggle(ViewIds.switch_low_res, 9, "low_res", false);
        bindToggle(R.id.switch_menu_bgm, 11, "menu_bgm_enabled", true);

        // An absent or unreadable ratio falls back to the first entry, 16:9.
        float ratio = readFloatPref(prefs, "aspect_ratio", aspectRatios[0]);
        int selected = 0;
        // Every entry within 0.01 of the stored ratio is matched, and the last match wins; a
        // stored 2.0 selects 18:9 at index 1, while a value near no entry leaves index 0.
        for (int i = 0; i < aspectRatios.length; i++) {
            if (Math.abs(aspectRatios[i] - ratio) < 0.01f) {
                selected = i;
            }
        }
        ((SegmentedControl) findViewById(ViewIds.seg_aspect)).setSelectedIndex(selected);
        updateKeyDelayLabel(readFloatPref(prefs, "key_delay", 0f));
        refreshSkinList();
    }

    private void bindToggle(int viewId, int callbackId, String key, boolean def) {
        SettingsToggle toggle = findViewById(viewId);
        // The listener is removed before setChecked, so setting the switch from the stored value
        // does not fire the callback; it is attached again afterwards.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(prefs.getBoolean(key, def));
        toggle.setOnCheckedChangeListener(new SettingsCallbacks(this, callbackId));
    }

    /**
     * Locale.US keeps a dot as the decimal mark whatever the device locale; 12.34 is shown as
     * "12.3ms".
     */
    public void updateKeyDelayLabel(float delay) {
        ((TextView) findViewById(ViewIds.tv_key_delay_value)).setText(String.format(Locale.US, "%.1fms", delay));
    }

    /** One row per imported skin (tap selects, 删除 asks to delete), after the bundled default. */
    public void refreshSkinList() {
        LinearLayout container = findViewById(ViewIds.skin_list_container);
        container.removeAllViews();
        List<SkinManager.SkinEntry> skins = SkinManager.listSkins(this);
        String selectedId = SkinManager.getSelectedSkinId(this);
        SkinManager.SkinEntry bundled = new SkinManager.SkinEntry();
        bundled.id = "";
        bundled.name = "默认";
        // The bundled default goes at position 0 of the list that listSkins returned, so it is
        // always drawn first.
        skins.add(0, bundled);
        // If no entry's id equals the selected id, the label keeps the bundled name even though no
        // row is ticked.
        String current = bundled.name;
        for (SkinManager.SkinEntry skin : skins) {
            boolean isSelected = skin.id.equals(selectedId);
            if (isSelected) {
                current = skin.name;
            }
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // 16 dp in pixels; at density 2 this is 32 px of side padding and 16 px top and
            // bottom.
            int pad = Math.round(16 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setBackgroundColor(0xFFFFFFFF);
            TextView name = new TextView(this);
            name.setText(isSelected ? "✓ " + skin.name : skin.name);
            name.setTextColor(isSelected ? 0xFF6750A4 : 0xFF1C1B1F);
            name.setTextSize(15f);
            name.setOnClickListener(new SkinOptionClickListener(this, skin.id, skin, 1));
            // Zero width with weight 1 lets the name take all the room left over, which pushes the
            // delete label to the right end.
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // Only rows with a non-empty id, which excludes the bundled default, get a delete
            // label.
            if (!skin.id.isEmpty()) {
                TextView delete = new TextView(this);
                delete.setText("删除");
                delete.setTextColor(0xFFB3261E);
                delete.setOnClickListener(new SkinOptionClickListener(this, skin.id, skin, 0));
                row.addView(delete);
            }
            container.addView(row);
        }
        ((TextView) findViewById(ViewIds.tv_skin_current)).setText(current);
        // More than one entry means at least one imported skin besides the bundled default, so the
        // empty hint is hidden.
        findViewById(ViewIds.tv_skin_empty).setVisibility(skins.size() > 1 ? View.GONE : View.VISIBLE);
    }
}
