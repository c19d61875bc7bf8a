/*
 * Sets the new password in the last step of recovery, using the verify token that FindPwActivity
 * passed in the intent. The form requires a password and a confirmation that are each at least 6
 * characters after trimming and equal to each other. It then shows a progress dialog and calls
 * AccountApi.resetPassword. The result comes back through handleMessage; on success the user is
 * sent to AccountLoginActivity.
 */
package com.garnevex.wallet.module.user.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.EditTextClearHelper;

import org.common.os.handler.HandlerCallback;

public class FindPwResetActivity extends TitleBarActivity implements View.OnClickListener, HandlerCallback {
    private EditTextClearHelper passwordField;
    private EditTextClearHelper confirmPasswordField;
    private TextView submitButton;

    private ProgressDialog progressDialog;
    private AccountApi accountApi;

    /**
     * Read from the "verifyToken" extra in initViews; it is null if the activity was started
     * without that extra, and is passed on as it is.
     */
    private String verifyToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_resetpw);
        initViews();
    }

    private void initViews() {
        verifyToken = this.getIntent().getStringExtra("verifyToken");
        setAbTitle("设置密码");

        accountApi = new AccountApi(this);
        passwordField = new EditTextClearHelper((EditText) findViewById(R.id.account_resetpw_form_pw),
                (ImageView) findViewById(R.id.account_resetpw_form_pw_clear));
        confirmPasswordField = new EditTextClearHelper((EditText) findViewById(R.id.account_resetpw_form_pwagain),
                (ImageView) findViewById(R.id.account_resetpw_form_pwagain_clear));
        submitButton = (TextView) findViewById(R.id.account_resetpw_btn_submit);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submitNewPassword();
        }
    }

    /**
     * 重置新密码
     */
    private void submitNewPassword() {
        // Both entries are trimmed before the length and equality checks, so "abc123 " and
        // "abc123" count as matching.
        String password = passwordField.getText().trim();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.showShort("请输入6位以上的密码");
            return;
        }

        String confirmPassword = confirmPasswordField.getText().trim();
        if (TextUtils.isEmpty(confirmPassword) || confirmPassword.length() < 6) {
            ToastUtils.showShort("请输入6位以上的确认密码");
            return;
        }

        // Only checked after both lengths pass, so a short confirmation gets the length message
        // rather than the mismatch message.
        if (!password.equals(confirmPassword)) {
            ToastUtils.showShort("两次输入的密码不一致");
            return;
        }

        progressDialog = ViewUtils.showProgressDialog(this, null, "正在提交，请稍候...");
        accountApi.resetPassword(verifyToken, password);
    }

    @Override
    public void handleMessage(Message msg) {
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
            // On success the login screen is opened and this one finishes, so the user signs in
            // again with the new password.
            case AccountApi.TYPE_RESET_PASSWORD:
                ToastUtils.showShort("重置密码成功！");
                startActivity(new Intent(this, AccountLoginActivity.class));
                finish();
                break;
            default:
                ToastUtils.showShortResId(R.string.api_network_timeout);
                break;
            // 404 shows the not-registered toast and leaves the form open so the user can try
            // again.
            case 404:
                ToastUtils.showShortResId(R.string.api_not_registered);
                break;
        }
    }
}
