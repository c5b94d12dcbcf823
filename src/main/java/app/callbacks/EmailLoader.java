/*
 * Two-step email fetch that reuses one class. Mode 0 runs off the main thread, calls the server
 * with the token held in text, and posts a mode 1 copy to AuthDialogs.mainHandler. Mode 1 then
 * saves the email and delivers it to the callback on that handler's thread.
 */
package app.callbacks;

import android.content.Context;

import app.landelor.support.AppUtils;
import com.ralvetix.landelor.util.ServerApi;

import org.json.JSONObject;

// mode 0 fetches the account e-mail from the server; mode 1 saves it and hands it to the callback
public final class EmailLoader implements Runnable {
    public final int mode;
    public final Context context;
    public final String text;
    public final BindCallback callback;

    /**
     * The constructor accepts a SettingsCallbacks. Mode 1 casts callback back to that type, so a
     * callback of another BindCallback type would fail there.
     */
    public EmailLoader(Context context, String text, SettingsCallbacks callback) {
        this.mode = 0;
        this.context = context;
        this.text = text;
        this.callback = callback;
    }

    public EmailLoader(String email, Context context, BindCallback callback) {
        this.mode = 1;
        this.text = email;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String email = "";
                try {
                    ServerApi.Resp resp = ServerApi.get(AppUtils.getServerUrl(context) + "/api/me/email?token=" + ServerApi.enc(text));
                    // An empty body is parsed as "{}", so a blank response gives an empty email
                    // instead of a JSON error.
                    JSONObject root = new JSONObject(resp.body.isEmpty() ? "{}" : resp.body);
                    if (root.optBoolean("ok", false)) email = root.optString("email", "");
                } catch (Exception ignored) {}
                String finalEmail = email;
                AuthDialogs.mainHandler.post(new EmailLoader(finalEmail, context, callback));
                break;
            }
            default: {
                // An empty email is not saved, but a non-null callback still receives it through
                // applyText.
                if (!text.isEmpty()) AppUtils.saveEmail(context, text);
                if (callback != null) ((SettingsCallbacks) callback).applyText(text);
                break;
            }
        }
    }
}
