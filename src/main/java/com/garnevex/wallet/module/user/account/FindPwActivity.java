/*
 * Drives the first step of password recovery: it sends a reset SMS code to the entered phone
 * number and checks the code the user types. The get-code button is turned on only for a valid
 * phone number. Tapping it sends the request, disables the button and starts a 60-second countdown
 * at once. An SmsCodeObserver fills the code field from incoming messages. When AccountApi reports
 * TYPE_VERIFY_OK, the token in msg.obj is passed to FindPwResetActivity and this screen finishes.
 */
package com.garnevex.wallet.module.user.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.SmsCodeObserver;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.EditTextClearHelper;

import org.common.os.handler.HandlerCallback;

public class FindPwActivity extends TitleBarActivity implements
        View.OnClickListener, EditTextClearHelper.OnInputChangedListener, HandlerCallback {
    private EditTextClearHelper phoneField;
    private EditTextClearHelper codeField;
    private TextView submitButton;
    TextView getCodeButton;

    private ProgressDialog progressDialog;
    private AccountApi accountApi;
    private SmsCodeObserver smsCodeObserver;

    /**
     * Cleared when a code is requested so that phone edits stop re-enabling the button during the
     * countdown; nothing in this class sets it back to true.
     */
    boolean countdownEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_findpw);
        initViews();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(smsCodeObserver);
        super.onDestroy();
    }

    private void initViews() {
        setAbTitle("找回密码");

        accountApi = new AccountApi(this);
        phoneField = new EditTextClearHelper(this,
                (EditText) findViewById(R.id.account_findpw_form_phone),
                (ImageView) findViewById(R.id.account_findpw_form_phone_clear));
        codeField = new EditTextClearHelper(
                (EditText) findViewById(R.id.account_findpw_form_code),
                (ImageView) findViewById(R.id.account_findpw_form_code_clear));
        getCodeButton = (TextView) findViewById(R.id.account_findpw_btn_getcode);
        submitButton = (TextView) findViewById(R.id.account_findpw_btn_submit);

        // The observer gets the EditText inside codeField's helper, since SmsCodeObserver takes a
        // plain EditText.
        smsCodeObserver = new SmsCodeObserver(this,
                new Handler(), codeField.getEditText());
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, smsCodeObserver);

        // getCodeButton is left without a listener until refreshGetCodeButton finds a valid phone
        // number.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            // The countdown starts here right after the request, without waiting for
            // TYPE_SMS_SENT, so the button stays disabled for 60 seconds (1000 ms ticks) even if
            // sending fails.
            accountApi.requestResetCode(phoneField.getText().trim());
            countdownEnabled = false;
            getCodeButton
                    .setBackgroundResource(R.drawable.account_btn_getcode_gray);
            getCodeButton.setOnClickListener(null);

            new FindPwCountDownTimer(this, 60000, 1000).start();
        } else if (v == submitButton) {
            submitCode();
        } else {
            Logger.debug("LOG", "FindPwActivity -- onClick. No View Clicked.");
        }
    }

    @Override
    public void onInputChanged(View v, String text) {
        if (v == phoneField.getEditText() && countdownEnabled) {
            refreshGetCodeButton();
        }
    }

    /**
     * Package-visible so code in this package can restore the button's label and state after the
     * countdown. A valid number gives a green, clickable button; anything else gives a gray button
     * with no listener.
     */
    final void refreshGetCodeButton() {
        if (phoneField == null)
            return;

        getCodeButton.setText("获取验证码");
        String phone = phoneField.getText().trim();
        boolean validPhone = PhoneUtils.isPhoneNumber(phone);
        if (validPhone) {
            getCodeButton.setBackgroundResource(R.drawable.selector_btn_green);
            getCodeButton.setOnClickListener(this);
        } else {
            getCodeButton
                    .setBackgroundResource(R.drawable.account_btn_getcode_gray);
            getCodeButton.setOnClickListener(null);
        }
    }

    /**
     * 用户输入验证码，点击确定后提交
     */
    private void submitCode() {
        // Rejects an invalid phone number or an empty trimmed code before showing the dialog and
        // calling verifyResetCode.
        String phone = phoneField.getText().trim();
        if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtils.showShort("请输入有效的手机号码");
            return;
        }

        String code = codeField.getText().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入短信验证码");
            return;
        }

        progressDialog = ProgressDialog.show(this, null, "正在注册，请稍后...");
        accountApi.verifyResetCode(phone, code);
    }

    @Override
    public void handleMessage(Message msg) {
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
            case AccountApi.TYPE_SMS_SENT:
                ToastUtils.showShortResId(R.string.api_sms_success);
                break;
            case AccountApi.TYPE_VERIFY_WRONG:
                ToastUtils.showShort("验证码错误，请重新输入");
                break;
            case AccountApi.TYPE_VERIFY_OK:
                ToastUtils.showShort("手机号码验证成功，请重置密码");
                // The token must be a String. FindPwResetActivity reads it under the same
                // "verifyToken" key and sends it with the new password.
                String verifyToken = (String) msg.obj;
                Intent resetAccountIntent = new Intent(this, FindPwResetActivity.class);
                resetAccountIntent.putExtra("verifyToken", verifyToken);
                startActivity(resetAccountIntent);
                finish();
                break;
            // Any code not listed, including failures of the SMS request, only shows the
            // network-timeout toast.
            default:
                ToastUtils.showShortResId(R.string.api_network_timeout);
                break;
        }
    }
}
