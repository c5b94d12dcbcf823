package app.callbacks;

import android.view.View;
import android.widget.Toast;

import com.ralvetix.landelor.ui.LoginActivity;

/**
 * Click listener of the login screen: kind 0 goes back, 1 submits (login, or register while the
 * register fields show), 2 switches between login and register, 3 sends the e-mail code and 4
 * opens the password reset dialog.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int kind;

    public LoginClickListener(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** Register mode is the one that shows the confirm-password and code inputs. */
    private boolean registerMode() {
        return activity.confirmPasswordInput.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        LoginActivity act = activity;
        switch (kind) {
            case 0:
                act.finish();
                break;
            case 1: {
                String email = act.usernameInput.getText().toString().trim();
                String password = act.passwordInput.getText().toString();
                boolean register = registerMode();
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(act, "请输入邮箱和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = "";
                if (register) {
                    if (!password.equals(act.confirmPasswordInput.getText().toString())) {
                        Toast.makeText(act, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    code = act.codeInput.getText().toString().trim();
                    if (code.isEmpty()) {
                        Toast.makeText(act, "请输入验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                new Thread(new RequestTask(act, email, register ? "/api/register" : "/api/login",
                        password, register, code)).start();
                break;
            }
            case 2: {
                boolean register = !registerMode();
                int vis = register ? View.VISIBLE : View.GONE;
                act.confirmPasswordInput.setVisibility(vis);
                act.codeInput.setVisibility(vis);
                act.sendCodeButton.setVisibility(vis);
                act.submitButton.setText(register ? "注册" : "登录");
                act.switchText.setText(register ? "返回登录" : "注册账号");
                act.subText.setText(register ? "注册" : "登录");
                break;
            }
            case 3: {
                String email = act.usernameInput.getText().toString().trim();
                if (!AuthDialogs.isValidEmail(email)) {
                    Toast.makeText(act, "请输入有效的邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }
                act.sendCodeButton.setEnabled(false);
                // This constructor stores the text (the e-mail) as the first argument and the
                // purpose as the second, the order case 12 reads.
                new Thread(new androidx.room.e_2(act, "register", email, 12)).start();
                break;
            }
            default:
                AuthDialogs.showResetPasswordDialog(act, act.usernameInput.getText().toString().trim());
                break;
        }
    }
}
