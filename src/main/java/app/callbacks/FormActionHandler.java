/*
 * The constructor picks one of two roles. The bind-email handler (kind 0) checks its input on the
 * UI thread and starts a BackgroundTask on a new thread. The profile-result handler (other kinds)
 * posts a RequestTask to the UI thread. The four Object slots hold different types in each role
 * and are cast back in that role's method, so calling the other role's method fails its casts.
 */
package app.callbacks;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.SettingsActivity;

import org.json.JSONObject;

/**
 * Kind 0 is the bind-email dialog's positive button: it checks the address and code and starts the
 * bind request. Kinds 2 and 3 receive a profile response (is_following) for a feed row and hand it
 * to RequestTask of the same kind on the UI thread.
 */
public final class FormActionHandler implements LoginListener, JsonResultCallback {
    /**
     * 0 for the bind form; otherwise the kind given to the constructor, which RequestTask receives
     * unchanged.
     */
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object extra;

    public FormActionHandler(EditText emailField, EditText codeField, SettingsActivity activity, SettingsCallbacks callback) {
        this.kind = 0;
        this.first = emailField;
        this.second = codeField;
        this.target = activity;
        this.extra = callback;
    }

    public FormActionHandler(AppCompatActivity activity, String username, RecyclerView.ViewHolder holder, VideoItem item, int kind) {
        this.kind = kind;
        this.target = activity;
        this.first = username;
        this.second = holder;
        this.extra = item;
    }

    @Override
    public final void onLoginRequired(LandelorDialog dialog) {
        Context context = (Context) target;
        // The address is trimmed and lower-cased before the check, so the check and the request
        // both see the normalised form.
        String email = ((EditText) first).getText().toString().trim().toLowerCase();
        String code = ((EditText) second).getText().toString().trim();
        if (!AuthDialogs.isValidEmail(email)) {
            AuthDialogs.showToast(context, "请输入正确的邮箱");
            return;
        }
        if (code.isEmpty()) {
            AuthDialogs.showToast(context, "请输入验证码");
            return;
        }
        AuthDialogs.showToast(context, "正在绑定...");
        // Only the first failing field gets a toast. extra must be a BindCallback at runtime, or
        // this cast throws ClassCastException.
        new Thread(new BackgroundTask(email, code, AppUtils.getToken(context), context.getApplicationContext(),
                dialog, (BindCallback) extra)).start();
    }

    @Override
    public final void onResult(boolean ok, JSONObject json) {
        AppCompatActivity activity = (AppCompatActivity) target;
        // These casts assume the second constructor: first is a username, second a holder and
        // extra a VideoItem.
        activity.runOnUiThread(new RequestTask(activity, ok, json, (String) first,
                (RecyclerView.ViewHolder) second, (VideoItem) extra, kind));
    }
}
