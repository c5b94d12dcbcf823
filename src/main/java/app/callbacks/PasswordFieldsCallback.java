package app.callbacks;

import android.content.Context;
import android.widget.EditText;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.SettingsActivity;

/**
 * Positive button of the change-password dialog: checks the fields and starts the change request
 * with the current token (PasswordTask mode 1).
 */
public final class PasswordFieldsCallback implements LoginListener {
    public final EditText oldField;
    public final EditText passwordField;
    public final EditText confirmField;
    public final Context context;

    public PasswordFieldsCallback(EditText oldField, EditText passwordField, EditText confirmField, SettingsActivity context, int kind) {
        this.oldField = oldField;
        this.passwordField = passwordField;
        this.confirmField = confirmField;
        this.context = context;
    }

    @Override
    public final void onLoginRequired(LandelorDialog dialog) {
        String oldPassword = oldField.getText().toString();
        String password = passwordField.getText().toString();
        // Same order as the reset form: the first failure shows a toast and nothing is sent.
        if (oldPassword.isEmpty()) {
            AuthDialogs.showToast(context, "请输入原密码");
            return;
        }
        if (password.length() < 6) {
            AuthDialogs.showToast(context, "新密码至少 6 位");
            return;
        }
        if (!password.equals(confirmField.getText().toString())) {
            AuthDialogs.showToast(context, "两次输入的密码不一致");
            return;
        }
        AuthDialogs.showToast(context, "正在修改密码...");
        new Thread(new PasswordTask(oldPassword, password, AppUtils.getToken(context),
                context.getApplicationContext(), dialog, 1)).start();
    }
}
