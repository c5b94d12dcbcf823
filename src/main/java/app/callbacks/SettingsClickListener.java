/*
 * Handles the clicks of the settings screen, one instance per button, with the mode fixed at
 * construction choosing the action. Simple modes act at once: closing the screen, stepping the
 * stored key delay, opening the document picker, or opening LegalActivity on one of three
 * documents. Other modes build a DialogBuilder whose positive button carries a SettingsCallbacks,
 * PasswordFieldsCallback or MultiCallback that does the work when confirmed; negativeStyle is left
 * null. The email and password actions first check AppUtils.isLoggedIn, and send a signed-out user
 * to LoginActivity with a toast.
 */
package app.callbacks;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.landelor.support.AppUtils;

import app.core.LayoutIds;
import app.core.ViewIds;

import com.ralvetix.landelor.ui.LegalActivity;
import com.ralvetix.landelor.ui.LoginActivity;
import com.ralvetix.landelor.ui.SettingsActivity;

        public final class SettingsClickListener implements View.OnClickListener {
            public final int mode;
            /**
             * Source of the context for dialogs and intents, and of prefs, openDocumentLauncher
             * and the key delay label.
             */
            public final SettingsActivity activity;

            public SettingsClickListener(SettingsActivity activity, int mode) {
                this.mode = mode;
                this.activity = activity;
            }

            @Override
            public final void onClick(View v) {
                SettingsActivity activity = this.activity;
                switch (this.mode) {
                    case 0: {
                        activity.finish();
                        break;
                    }
                    case 1: {
                        // Reset confirmation: the message says every setting returns to its
                        // default without signing out or removing published works. Confirming runs
                        // SettingsCallbacks mode 13.
                        DialogBuilder b = new DialogBuilder(activity);
                        b.title = "一键重置";
                        b.message = "确定将所有设置恢复为默认吗？此操作不会退出登录或清除已发布作品。";
                        SettingsCallbacks callback = new SettingsCallbacks(activity, 13);
                        b.positiveText = "重置";
                        b.positiveStyle = callback;
                        b.negativeText = "取消";
                        b.negativeStyle = null;
                        b.show();
                        break;
                    }
                    case 2: {
                        // Steps the delay down by 0.5 with a floor of -50, so a stored -49.8
                        // becomes -50.3 and is clamped to -50. The new value is saved with apply()
                        // and shown through updateKeyDelayLabel.
                        float delay = Math.max(-50f, SettingsActivity.readFloatPref(activity.prefs, "key_delay", 0f) - 0.5f);
                        activity.prefs.edit().putFloat("key_delay", delay).apply();
                        activity.updateKeyDelayLabel(delay);
                        break;
                    }
                    case 3: {
                        // Mirror of mode 2: steps up by 0.5 and caps at 50, so 49.8 becomes 50
                        // rather than 50.3.
                        float delay = Math.min(50f, SettingsActivity.readFloatPref(activity.prefs, "key_delay", 0f) + 0.5f);
                        activity.prefs.edit().putFloat("key_delay", delay).apply();
                        activity.updateKeyDelayLabel(delay);
                        break;
                    }
                    case 4: {
                        activity.openDocumentLauncher.launch(new String[]{"*/*"});
                        break;
                    }
                    case 5: {
                        // Modes 5, 6 and 7 differ only in the legal_type extra passed to
                        // LegalActivity: privacy, agreement or redlines.
                        Intent i = new Intent(activity, LegalActivity.class);
                        i.putExtra("legal_type", "privacy");
                        activity.startActivity(i);
                        break;
                    }
                    case 6: {
                        Intent i = new Intent(activity, LegalActivity.class);
                        i.putExtra("legal_type", "agreement");
                        activity.startActivity(i);
                        break;
                    }
                    case 7: {
                        Intent i = new Intent(activity, LegalActivity.class);
                        i.putExtra("legal_type", "redlines");
                        activity.startActivity(i);
                        break;
                    }
                    case 8: {
                        // With no bound email, the bind dialog opens with SettingsCallbacks mode
                        // 16. Otherwise a dialog shows the current address and offers a change
                        // through mode 17.
                        if (AppUtils.isLoggedIn(activity)) {
                            String email = AppUtils.getEmail(activity);
                            if (email.isEmpty()) {
                                AuthDialogs.showBindEmailDialog(activity, new SettingsCallbacks(activity, 16));
                            } else {
                                DialogBuilder b = new DialogBuilder(activity);
                                b.title = "邮箱";
                                b.message = "当前绑定：" + email;
                                b.negativeText = "关闭";
                                b.negativeStyle = null;
                                SettingsCallbacks callback = new SettingsCallbacks(activity, 17);
                                b.positiveText = "更换邮箱";
                                b.positiveStyle = callback;
                                b.show();
                            }
                        } else {
                            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        }
                        break;
                    }
                    case 9: {
                        if (AppUtils.isLoggedIn(activity)) {
                            if (!AppUtils.isLoggedIn(activity)) {
                                AuthDialogs.showToast(activity, "请先登录");
                            } else {
                                // Reuse the email flow layout, showing only the password fields.
                                View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_email_flow, null);
                                // Only the old, new and confirm password fields and the tip stay
                                // visible; the email field and the code row are hidden. The tip
                                // says the login state on other devices becomes invalid after a
                                // successful change.
                                EditText emailField = (EditText) dialogView.findViewById(ViewIds.ef_email);
                                LinearLayout codeRow = (LinearLayout) dialogView.findViewById(ViewIds.ef_code_row);
                                EditText oldPasswordField = (EditText) dialogView.findViewById(ViewIds.ef_old_pw);
                                EditText passwordField = (EditText) dialogView.findViewById(ViewIds.ef_pw);
                                EditText confirmPasswordField = (EditText) dialogView.findViewById(ViewIds.ef_pw2);
                                TextView tip = (TextView) dialogView.findViewById(ViewIds.ef_tip);
                                emailField.setVisibility(View.GONE);
                                codeRow.setVisibility(View.GONE);
                                oldPasswordField.setVisibility(View.VISIBLE);
                                passwordField.setVisibility(View.VISIBLE);
                                confirmPasswordField.setVisibility(View.VISIBLE);
                                tip.setVisibility(View.VISIBLE);
                                tip.setText("修改成功后其它设备的登录状态会失效。");
                                DialogBuilder b = new DialogBuilder(activity);
                                b.title = "修改密码";
                                b.customView = dialogView;
                                b.negativeText = "取消";
                                b.negativeStyle = null;
                                // The callback receives the three password fields themselves, so
                                // it reads their text at confirm time; mode 0 is passed as given.
                                PasswordFieldsCallback callback = new PasswordFieldsCallback(oldPasswordField, passwordField, confirmPasswordField, activity, 0);
                                b.positiveText = "确认修改";
                                b.positiveStyle = callback;
                                b.show();
                            }
                        } else {
                            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        }
                        break;
                    }
                    case 10: {
                        // No login check happens in this mode; the stored email is handed to the
                        // reset dialog as it is.
                        AuthDialogs.showResetPasswordDialog(activity, AppUtils.getEmail(activity));
                        break;
                    }
                    case 11: {
                        DialogBuilder b = new DialogBuilder(activity);
                        // The message says local drafts and temporary files are cleared while
                        // works already on the server are unaffected. Confirming runs
                        // SettingsCallbacks mode 18.
                        b.title = "清除缓存";
                        b.message = "将清除本地草稿与临时文件，已发布到服务器的作品不受影响。";
                        SettingsCallbacks callback = new SettingsCallbacks(activity, 18);
                        b.positiveText = "清除";
                        b.positiveStyle = callback;
                        b.negativeText = "取消";
                        b.negativeStyle = null;
                        b.show();
                        break;
                    }
                    case 12: {
                        DialogBuilder b = new DialogBuilder(activity);
                        // Sign-out confirmation; confirming runs SettingsCallbacks mode 15.
                        b.title = "退出登录";
                        b.message = "确定退出当前账号？";
                        SettingsCallbacks callback = new SettingsCallbacks(activity, 15);
                        b.positiveText = "退出";
                        b.positiveStyle = callback;
                        b.negativeText = "取消";
                        b.negativeStyle = null;
                        b.show();
                        break;
                    }
                    default: {
                        // Every mode above 12 or below 0 lands here. It shows a dialog with a
                        // multi-line text box for a message that, per the hint, is sent to all
                        // users. MultiCallback mode 8 receives the box on confirm.
                        android.widget.EditText et = new android.widget.EditText(activity);
                        et.setHint("输入要发送给所有用户的内容");
                        et.setTextColor(0xFFE6EAF0);
                        et.setHintTextColor(0xFF9AA0A6);
                        et.setTextSize(15f);
                        et.setMinLines(3);
                        et.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
                        // Converts 14 dp of padding to pixels: at density 2.75 the product 38.5
                        // rounds to 39 px on each side.
                        int p = Math.round(activity.getResources().getDisplayMetrics().density * 14f);
                        et.setPadding(p, p, p, p);
                        DialogBuilder b = new DialogBuilder(activity);
                        b.title = "喊话";
                        b.customView = et;
                        MultiCallback callback = new MultiCallback(8, activity, et);
                        b.positiveText = "发送";
                        b.positiveStyle = callback;
                        b.negativeText = "取消";
                        b.negativeStyle = null;
                        b.show();
                        break;
                    }
                }
            }
        }
