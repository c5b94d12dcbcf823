/*
 * Sets up the login and registration screen by binding the form views and attaching click and
 * check listeners that take a mode number. The main button stays disabled and half transparent
 * until the agreement box is ticked, and the two policy titles in the agreement text are made
 * tappable. The verification-code field and its send button start hidden.
 */
package com.ralvetix.landelor.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicInteger;

import app.core.ViewIds;
import app.core.LayoutIds;

import app.callbacks.LoginClickListener;
import app.callbacks.LoginCheckListener;
import app.callbacks.PolicyLinkSpan;

/**
 * 登录 / 注册页面。
 */
public class LoginActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    public EditText usernameInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public EditText codeInput;
    public Button submitButton;
    public Button sendCodeButton;
    public TextView switchText;
    public TextView subText;
    public TextView forgotText;
    public CheckBox agreeCheckBox;
    public TextView agreementText;

    public boolean agreed = false;
    /**
     * Atomic so the value can be read and changed safely from more than one thread; it starts at
     * 0.
     */
    public final AtomicInteger codeCountdown = new AtomicInteger(0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);

        // This gives dark icons on the pale status bar color set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(0xFFEAFBF8);

        usernameInput = findViewById(ViewIds.et_user);
        passwordInput = findViewById(ViewIds.et_pw);
        confirmPasswordInput = findViewById(ViewIds.et_pw2);
        codeInput = findViewById(ViewIds.et_code);
        submitButton = findViewById(ViewIds.btn_main);
        sendCodeButton = findViewById(ViewIds.btn_send_code);
        switchText = findViewById(ViewIds.tv_switch);
        subText = findViewById(ViewIds.tv_sub);
        forgotText = findViewById(ViewIds.tv_forgot);
        agreeCheckBox = findViewById(ViewIds.cb_agree);
        agreementText = findViewById(ViewIds.tv_agree);

        ((ImageView) findViewById(ViewIds.iv_back)).setOnClickListener(new LoginClickListener(this, 0));
        submitButton.setOnClickListener(new LoginClickListener(this, 1));
        switchText.setOnClickListener(new LoginClickListener(this, 2));
        agreeCheckBox.setOnCheckedChangeListener(new LoginCheckListener(this));

        SpannableString spannableString = new SpannableString("我已阅读并同意《用户协议》和《隐私政策》");
        // Span ranges are end-exclusive character indices: 7 to 13 covers 《用户协议》 and 14 to 20
        // covers 《隐私政策》, so changing the sentence means recomputing them.
        spannableString.setSpan(new PolicyLinkSpan(this, 0), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PolicyLinkSpan(this, 1), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the text view wouldn't pass taps to the clickable spans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // 未勾选协议时主按钮禁用并半透明
        boolean checked = agreeCheckBox.isChecked();
        submitButton.setEnabled(checked);
        submitButton.setAlpha(checked ? 1.0F : 0.5F);

        sendCodeButton.setOnClickListener(new LoginClickListener(this, 3));
        forgotText.setOnClickListener(new LoginClickListener(this, 4));

        sendCodeButton.setVisibility(View.GONE);
        codeInput.setVisibility(View.GONE);
    }
}
