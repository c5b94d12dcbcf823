/*
 * Validates the reset-password form and starts the reset request. Checks run in a fixed order:
 * email format, code present, password length, then confirmation match. The first failure shows
 * its toast and stops. Only when all pass does a progress toast appear and a PasswordTask in mode
 * 0 run on a new thread.
 */
package app.callbacks;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

 public final class ResetPasswordSubmitCallback implements LoginListener {
        public final EditText codeField;
        public final EditText confirmField;
        public final Context context;
        public final EditText emailField;
        public final EditText passwordField;

        public ResetPasswordSubmitCallback(EditText emailField, EditText codeField, EditText passwordField, EditText confirmField, AppCompatActivity context) {
            this.emailField = emailField;
            this.codeField = codeField;
            this.passwordField = passwordField;
            this.confirmField = confirmField;
            this.context = context;
        }

        @Override
        public final void onLoginRequired(LandelorDialog dialog) {
            String email = this.emailField.getText().toString().trim().toLowerCase();
            String code = this.codeField.getText().toString().trim();
            // Passwords are not trimmed, so spaces count toward the 6-character minimum: "abc12"
            // fails but "abc12 " passes.
            String password = this.passwordField.getText().toString();
            String confirm = this.confirmField.getText().toString();
            if (!AuthDialogs.isValidEmail(email)) {
                AuthDialogs.showToast(this.context, "请输入正确的邮箱");
                return;
            }
            if (code.isEmpty()) {
                AuthDialogs.showToast(this.context, "请输入验证码");
                return;
            }
            if (password.length() < 6) {
                AuthDialogs.showToast(this.context, "新密码至少 6 位");
            } else {
                if (password.equals(confirm)) {
                    AuthDialogs.showToast(this.context, "正在重置密码...");
                    // The thread gets the application context instead of the activity.
                    new Thread(new PasswordTask(email, code, password, this.context.getApplicationContext(), dialog, 0)).start();
                    return;
                }
                AuthDialogs.showToast(this.context, "两次输入的密码不一致");
            }
        }
    }
