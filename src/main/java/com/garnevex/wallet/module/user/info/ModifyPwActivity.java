/*
 * Change-password screen. A click listener validates three password fields and then calls
 * AccountApi.modifyPassword. handleMessage, from the HandlerCallback this activity hands to
 * AccountApi's constructor, maps result codes to toasts. The progress dialog opened before the
 * request is shared state that handleMessage dismisses on every message, whatever its code.
 * Success closes the page, while other codes only show a toast so the user can try again.
 */
package com.garnevex.wallet.module.user.info;

import android.app.ProgressDialog;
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

/**
 * 修改密码页
 */
public class ModifyPwActivity extends TitleBarActivity implements HandlerCallback {

    /**
     * Shared by all three fields and applied after trimming: exactly 6 characters passes, 5 fails.
     */
    private final int minPasswordLength = 6;
    private AccountApi accountApi;
    private EditTextClearHelper oldPwInput;
    private EditTextClearHelper newPwInput;
    private EditTextClearHelper confirmPwInput;
    private TextView submitView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_mpw);
        setAbTitle("修改密码");
        initViews();
    }

    private void initViews() {
        accountApi = new AccountApi(this);

        oldPwInput = new EditTextClearHelper((EditText) findViewById(R.id.account_mpw_pw), (ImageView) findViewById(R.id.account_mpw_pw_clear));
        newPwInput = new EditTextClearHelper((EditText) findViewById(R.id.account_mpw_newpw), (ImageView) findViewById(R.id.account_mpw_newpw_clear));
        confirmPwInput = new EditTextClearHelper((EditText) findViewById(R.id.account_mpw_newpw_again), (ImageView) findViewById(R.id.account_mpw_newpw_again_clear));

        submitView = (TextView) findViewById(R.id.account_mpw_submit);
        submitView.setOnClickListener(new PasswordSubmitListener());
    }

    private boolean isValidPassword(String password) {
        // Null or empty input fails before the length check, so length() is not reached on null.
        return !TextUtils.isEmpty(password) && password.length() >= minPasswordLength;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed before the switch so that a failed request clears the dialog as well.
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
            case AccountApi.TYPE_MODIFY_PASSWORD:
                ToastUtils.showShortResId(R.string.api_pw_modify_success);
                finish();
                break;
            // Code 405 shows the api_pw_wrong message; any unmatched code falls to the
            // network-timeout message.
            case 405:
                ToastUtils.showShortResId(R.string.api_pw_wrong);
                break;
            default:
                ToastUtils.showShortResId(R.string.api_network_timeout);
                break;
        }
    }

    class PasswordSubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Fields are checked in the order old, new, confirm. The first failure shows its own
            // toast and returns, so each click shows at most one message and sends nothing.
            String password = oldPwInput.getText().trim();
            if (!isValidPassword(password)) {
                ToastUtils.showShort("请输入6位以上的原密码");
                return;
            }
            String newPw = newPwInput.getText().trim();
            if (!isValidPassword(newPw)) {
                ToastUtils.showShort("请输入6位以上的新密码");
                return;
            }
            String confirmPw = confirmPwInput.getText().trim();
            if (!isValidPassword(confirmPw)) {
                ToastUtils.showShort("请输入6位以上的确认新密码");
                return;
            }
            // Equality is checked last, on trimmed values, so "abcdef " and "abcdef" count as
            // matching.
            if (!newPw.equals(confirmPw)) {
                ToastUtils.showShort("两次输入的新密码不一致");
                return;
            }

            // The dialog is kept in the outer field so that handleMessage can dismiss it when a
            // result message comes in.
            progressDialog = ViewUtils.showProgressDialog(ModifyPwActivity.this, null, "正在修改密码，请稍候");
            accountApi.modifyPassword(password, newPw);
        }
    }
}
