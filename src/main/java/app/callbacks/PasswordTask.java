/*
 * Builds a JSON body from three strings whose meaning depends on mode and sends it with
 * ServerApi.postJson to a path under AppUtils.getServerUrl. It then reads ok, token and msg from
 * the reply, plus username when resetting. The reset result goes to an f_2 instance that also
 * carries the email. The change result goes to ActionResultTask with mode 0.
 */
package app.callbacks;

import android.content.Context;

import androidx.work.impl.f_2;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.util.ServerApi;

import org.json.JSONObject;

/**
 * Performs one blocking password request and posts the outcome to AuthDialogs.mainHandler. Mode 0
 * resets the password with an email code. Any other mode changes it using the current token.
 */
public final class PasswordTask implements Runnable {
    public final int mode;
    /**
     * In mode 0, first, second and third are email, code and new password. In any other mode they
     * are old password, new password and current token.
     */
    public final String first;
    public final String second;
    public final String third;
    public final Context context;
    public final LandelorDialog callback;

    public PasswordTask(String first, String second, String third, Context context, LandelorDialog dialog, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.context = context;
        this.callback = dialog;
    }

    @Override
    public final void run() {
        String email;
        boolean accepted;
        String token;
        String username;
        String message;
        switch (this.mode) {
            case 0: {
                email = this.first;
                String code = this.second;
                String password = this.third;
                Context ctx = this.context;
                LandelorDialog dialog = this.callback;
                // Results start at failure values, so a thrown exception still produces a posted
                // result that reports failure.
                accepted = false;
                token = "";
                username = "";
                message = "重置失败";
                try {
                    JSONObject data = new JSONObject();
                    data.put("email", email);
                    data.put("code", code);
                    data.put("password", password);
                    ServerApi.Resp r = ServerApi.postJson(AppUtils.getServerUrl(ctx).concat("/api/password/reset"), data.toString());
                    // An empty body is read as "{}", giving ok false and the default failure text.
                    // A body that is not JSON throws, and its parse error message is shown
                    // instead.
                    JSONObject json = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
                    accepted = json.optBoolean("ok", false);
                    token = json.optString("token", "");
                    username = json.optString("username", "");
                    // The fallback text follows ok: a reply of {"ok":true} with no msg yields the
                    // success text.
                    message = json.optString("msg", accepted ? "密码已重置" : "重置失败");
                } catch (Exception ignored) {
                    // Nothing after the ok read can throw, so accepted is still false here. An
                    // exception with a null message keeps the default text.
                    if (ignored.getMessage() != null) {
                        message = ignored.getMessage();
                    }
                }
                // The result object is posted rather than run directly, so it runs on the
                // handler's thread instead of the thread running this task.
                AuthDialogs.mainHandler.post(new f_2(ctx, message, accepted, token, username, email, dialog));
                break;
            }
            default: {
                String password = this.first;
                String newPassword = this.second;
                String currentToken = this.third;
                Context ctx = this.context;
                LandelorDialog dialog = this.callback;
                accepted = false;
                token = "";
                message = "修改失败";
                try {
                    JSONObject data = new JSONObject();
                    data.put("old_password", password);
                    data.put("password", newPassword);
                    data.put("token", currentToken);
                    ServerApi.Resp r = ServerApi.postJson(AppUtils.getServerUrl(ctx).concat("/api/password/change"), data.toString());
                    JSONObject json = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
                    accepted = json.optBoolean("ok", false);
                    token = json.optString("token", "");
                    message = json.optString("msg", accepted ? "密码已修改" : "修改失败");
                } catch (Exception ignored) {
                    if (ignored.getMessage() != null) {
                        message = ignored.getMessage();
                    }
                }
                // Unlike the reset result, the change result carries no username or email.
                AuthDialogs.mainHandler.post(new ActionResultTask(ctx, message, accepted, token, dialog, 0));
            }
        }
    }
}
