/*
 * Applies a login or registration result. On success it stores the session, closes the login
 * screen and returns the username to the caller; on failure it only shows the given message.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.LoginActivity;

public final class LoginResultTask implements Runnable {

        public final LoginActivity activity;
        public final boolean success;
        public final String message;
        public final String account;
        public final String username;
        public final String role;
        public final String token;
        public final boolean registered;

        public LoginResultTask(LoginActivity activity, boolean success, String account,
                        String username, String role, String token, boolean registered, String message) {
            this.activity = activity;
            this.success = success;
            this.message = message;
            this.account = account;
            this.username = username;
            this.role = role;
            this.token = token;
            this.registered = registered;
        }

        public void run() {
            if (success) {
                AppUtils.saveLogin(activity, account, username);
                SharedPreferences.Editor editor = activity.getSharedPreferences("landelor_account", Context.MODE_PRIVATE).edit();
                // A missing or empty role is stored as "user".
                editor.putString("role", (role != null && !role.isEmpty()) ? role : "user").apply();
                // The token is persisted through AppUtils.saveEmail.
                AppUtils.saveEmail(activity, token);
                // A successful login also marks the app agreement as accepted, so no separate step
                // records it.
                activity.getSharedPreferences("app_agreement", Context.MODE_PRIVATE).edit()
                        .putBoolean("accepted", true).apply();
                // The toast text differs for a new registration and a plain login.
                Toast.makeText(activity, registered ? "注册成功，已登录" : "登录成功", Toast.LENGTH_SHORT).show();
                Intent result = new Intent();
                result.putExtra("username", username);
                // The caller gets RESULT_OK with a "username" extra before the activity finishes.
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
