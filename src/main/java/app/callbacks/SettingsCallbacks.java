/*
 * One class serves many settings-screen callbacks, with id choosing the behaviour inside each
 * interface method. Slider ids save a float preference and update its label. Confirmation ids
 * reset the settings, sign out, switch to email binding or clear local caches. A picked file is
 * processed on a background thread, and a send result is shown in a toast before the shout quota
 * is refreshed. Every method reaches the screen through settingsActivity, so each instance must be
 * built with the id its caller expects.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import app.core.ViewIds;
import com.ralvetix.landelor.ui.LocalChartActivity;
import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.SettingsActivity;
import com.ralvetix.landelor.util.BroadcastApi;

import java.io.File;
import java.util.Locale;

public final class SettingsCallbacks implements ValueListener, ReviewCallback, CallbackMarker, ActivityResultCallback, LoginListener, BindCallback, BroadcastApi.SendCallback {
    public final int id;
    public final SettingsActivity settingsActivity;

    public SettingsCallbacks(SettingsActivity settingsActivity, int id) {
        this.id = id;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void applyText(String text) {
        // Every id leads to handleText.
        switch (id) {
            case 14:
                settingsActivity.handleText(text);
                break;
            case 16:
                settingsActivity.handleText(text);
                break;
            default:
                settingsActivity.handleText(text);
                break;
        }
    }

    @Override
    public final void onSliderChanged(float value, boolean fromUser) {
        SettingsActivity activity = settingsActivity;
        switch (id) {
            case 0: {
                // Only moves made by the user are saved. A change made from code still refreshes
                // the label but does not write the value back.
                if (fromUser) {
                    activity.prefs.edit().putFloat("scroll_speed", value).apply();
                }
                TextView label = activity.scrollSpeedLabel;
                if (label != null) {
                    // Locale.US keeps a dot as the decimal separator, so 1.5 shows 1.5x.
                    label.setText(String.format(Locale.US, "%.1fx", value));
                }
                break;
            }
            case 5: {
                if (fromUser) {
                    activity.prefs.edit().putFloat("key_scale", value).apply();
                }
                TextView label = activity.keyScaleLabel;
                if (label != null) {
                    // Two decimals are shown, so 0.8 shows 0.80x.
                    label.setText(String.format(Locale.US, "%.2fx", value));
                }
                break;
            }
            case 6: {
                if (fromUser) {
                    activity.prefs.edit().putFloat("music_volume", value).apply();
                }
                TextView label = activity.musicVolumeLabel;
                if (label != null) {
                    // The value is scaled by 100 and rounded, so 0.75 shows 75%.
                    label.setText(Math.round(value * 100.0F) + "%");
                }
                break;
            }
            case 7: {
                if (fromUser) {
                    activity.prefs.edit().putFloat("sfx_volume", value).apply();
                }
                TextView label = activity.sfxVolumeLabel;
                if (label != null) {
                    label.setText(Math.round(value * 100.0F) + "%");
                }
                break;
            }
            case 8: {
                if (fromUser) {
                    activity.prefs.edit().putFloat("audio_offset", value).apply();
                }
                TextView label = activity.audioOffsetLabel;
                if (label != null) {
                    // The value is rounded to whole milliseconds, so -12.6 shows -13ms.
                    label.setText(Math.round(value) + "ms");
                }
                break;
            }
            // Covers bg_dim and any id not listed above.
            default: {
                if (fromUser) {
                    activity.prefs.edit().putFloat("bg_dim", value).apply();
                }
                TextView label = activity.bgDimLabel;
                if (label != null) {
                    label.setText(Math.round(value * 100.0F) + "%");
                }
                break;
            }
        }
    }

    @Override
    public final void onLoginRequired(LandelorDialog dialog) {
        SettingsActivity activity = settingsActivity;
        switch (id) {
            case 13:
                // Clears every key in prefs; refreshViews then redraws the controls from the
                // emptied store.
                activity.prefs.edit().clear().apply();
                activity.refreshViews();
                Toast.makeText(activity, "已恢复默认设置", Toast.LENGTH_SHORT).show();
                break;
            case 15: {
                // Removes only the listed account keys; any other entries in landelor_account stay.
                activity.getSharedPreferences("landelor_account", Context.MODE_PRIVATE).edit().remove("token").remove("username")
                        .remove("avatar").remove("background").remove("nickname").remove("name").remove("gender")
                        .remove("profile_done").remove("role").remove("email").apply();
                Intent intent = new Intent(activity, LoginActivity.class);
                // NEW_TASK with CLEAR_TOP starts login fresh, and finish removes this screen so
                // that back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            case 17:
                // The current dialog closes before the bind-email dialog opens, and a new instance
                // with id 19 serves as that dialog's callback.
                dialog.animateDismiss();
                AuthDialogs.showBindEmailDialog(activity, new SettingsCallbacks(activity, 19));
                break;
            default: {
                // For the default id, drafts.json is deleted if present and the whole cache
                // directory is removed. Failures while deleting the cache are ignored, and the
                // toast shows either way.
                File drafts = new File(activity.getFilesDir(), "drafts.json");
                if (drafts.exists()) {
                    drafts.delete();
                }
                try {
                    LocalChartActivity.deleteRecursively(activity.getCacheDir());
                } catch (Exception ignored) {
                }
                Toast.makeText(activity, "缓存已清除", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        SettingsActivity activity = settingsActivity;
        Uri uri = (Uri) result;
        // A null Uri starts nothing; otherwise BackgroundTask2 handles the file on its own thread.
        if (uri != null) {
            new Thread(new BackgroundTask2(3, activity, uri)).start();
        }
    }

    @Override
    public final void onResult(boolean success, String errorMessage, int index, int total) {
        SettingsActivity activity = settingsActivity;
        // Success shows the position, so index 2 of 3 gives 已发送（2/3）; failure shows errorMessage.
        Toast.makeText(activity, success ? "已发送（" + index + "/" + total + "）" : errorMessage, Toast.LENGTH_SHORT).show();
        TextView quotaView = (TextView) activity.findViewById(ViewIds.tv_shout_quota);
        // The quota is refreshed after either outcome whenever the quota view exists, and
        // ChartActionCallback writes the new count into that view.
        if (quotaView != null) {
            BroadcastApi.quota(activity, new ChartActionCallback(quotaView, 6));
        }
    }
}
