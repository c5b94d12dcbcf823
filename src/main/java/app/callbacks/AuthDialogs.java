/*
 * Builds the two email dialogs and the helpers they share. Both dialogs inflate the same
 * dialog_email_flow layout and show a tip line. Each hooks the send button to an
 * EmailActionListener whose last argument is 1 for binding and 0 for resetting, and gives the
 * positive button to a handler built over the form fields. sendVerificationCode locks the button
 * and runs the send on a new thread, while updateCountdown shows the seconds left and schedules
 * work one second later. showToast hands its work to mainHandler, so it can be called from any
 * thread.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.LayoutIds;
import app.core.ViewIds;

import com.ralvetix.landelor.ui.SettingsActivity;

/** Email dialogs: sending verification codes, binding an email and resetting the password. */
public abstract class AuthDialogs {
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    }

    public static void sendVerificationCode(Context context, TextView sendButton,
                                            String email, String purpose) {
        // A null button is allowed; then only the toast is shown and the thread started.
        if (sendButton != null) {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.55f);
            sendButton.setText("发送中");
        }
        showToast(context, "正在发送验证码...");
        Context appContext = context.getApplicationContext();
        // The send runs off the UI thread, so this method returns at once with the button still
        // locked.
        new Thread(new androidx.work.impl.c_2(email, purpose, appContext, sendButton, 5)).start();
    }

    public static void updateCountdown(TextView sendButton, int remain) {
        // Zero or below restores the button; any positive count, say 3, shows "3s", keeps the
        // button locked and schedules a runnable on it one second later.
        if (remain <= 0) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(1f);
            sendButton.setText("发送验证码");
            return;
        }
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.55f);
        sendButton.setText(remain + "s");
        sendButton.postDelayed(new androidx.core.content.res.a_2(sendButton, remain, 3), 1000);
    }

    public static void showBindEmailDialog(SettingsActivity activity, SettingsCallbacks done) {
        View v = LayoutInflater.from(activity).inflate(LayoutIds.dialog_email_flow, null);
        EditText ef = v.findViewById(ViewIds.ef_email);
        EditText ec = v.findViewById(ViewIds.ef_code);
        TextView es = v.findViewById(ViewIds.ef_send);
        TextView et = v.findViewById(ViewIds.ef_tip);
        et.setVisibility(TextView.VISIBLE);
        et.setText("绑定后可用邮箱登录，并在忘记密码时通过邮箱找回。");
        es.setOnClickListener(new EmailActionListener(ef, activity, es, 1));
        DialogBuilder builder = new DialogBuilder(activity);
        builder.title = "绑定邮箱";
        builder.customView = v;
        builder.negativeText = "取消";
        builder.negativeStyle = null;
        FormActionHandler handler = new FormActionHandler(ef, ec, activity, done);
        builder.positiveText = "绑定";
        builder.positiveStyle = handler;
        builder.show();
    }

    public static void showResetPasswordDialog(AppCompatActivity activity, String presetEmail) {
        View v = LayoutInflater.from(activity).inflate(LayoutIds.dialog_email_flow, null);
        EditText ef = v.findViewById(ViewIds.ef_email);
        EditText ec = v.findViewById(ViewIds.ef_code);
        EditText epw = v.findViewById(ViewIds.ef_pw);
        EditText epw2 = v.findViewById(ViewIds.ef_pw2);
        TextView es = v.findViewById(ViewIds.ef_send);
        TextView et = v.findViewById(ViewIds.ef_tip);
        epw.setVisibility(EditText.VISIBLE);
        epw2.setVisibility(EditText.VISIBLE);
        et.setVisibility(TextView.VISIBLE);
        et.setText("验证码将发送到该邮箱，重置成功后会用新密码自动登录本设备。");
        // Only a non-empty preset fills the email field; otherwise the field is left as inflated.
        if (presetEmail != null && !presetEmail.isEmpty()) ef.setText(presetEmail);
        es.setOnClickListener(new EmailActionListener(ef, activity, es, 0));
        DialogBuilder builder = new DialogBuilder(activity);
        builder.title = "找回密码";
        builder.customView = v;
        builder.negativeText = "取消";
        builder.negativeStyle = null;
        ResetPasswordSubmitCallback callback = new ResetPasswordSubmitCallback(ef, ec, epw, epw2, activity);
        builder.positiveText = "重置密码";
        builder.positiveStyle = callback;
        builder.show();
    }

    public static void showToast(Context context, String message) {
        mainHandler.post(new androidx.constraintlayout.motion.widget.a_2(18, context, message));
    }
}
