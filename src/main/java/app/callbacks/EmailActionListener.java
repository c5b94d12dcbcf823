/*
 * Checks the typed email and, if it is valid, asks `AuthDialogs` to send a verification code,
 * tagged "reset" when `action` is 0 and "bind" for any other value. The address is trimmed and
 * lowercased first. An invalid address only shows a toast, and no request is made.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class EmailActionListener implements View.OnClickListener {
    public final Context context;
    public final TextView statusView;
    public final EditText emailField;
    public final int action; // 0 = reset, otherwise bind

    public EmailActionListener(EditText emailField, AppCompatActivity context, TextView statusView, int action) {
        this.action = action; this.emailField = emailField; this.context = context; this.statusView = statusView;
    }

    @Override
    public void onClick(View v) {
        String email = emailField.getText().toString().trim().toLowerCase();
        if (!AuthDialogs.isValidEmail(email)) {
            AuthDialogs.showToast(context, "请输入正确的邮箱");
            return;
        }
        if (action == 0) {
            AuthDialogs.sendVerificationCode(context, statusView, email, "reset");
        } else {
            AuthDialogs.sendVerificationCode(context, statusView, email, "bind");
        }
    }
}
