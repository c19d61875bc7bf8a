/*
 * Lets the user submit someone else's invite code. submitCode trims the input and rejects empty
 * input or the user's own code locally. Otherwise it shows a progress dialog and asks a new
 * InvitePresenter to complete the invite. The reply arrives in handleMessage, which dismisses the
 * dialog before anything else. On success it marks the session as having filled a code, sends the
 * account-changed broadcast and closes the screen. Any other reply shows a toast and leaves the
 * screen open for another try.
 */
package com.garnevex.wallet.module.user.invite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.InvitePresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.ViewUtils;

import org.common.os.handler.HandlerCallback;

/**
 * 输入邀请码
 */
public class InviteCodeActivity extends TitleBarActivity implements
        View.OnClickListener, HandlerCallback {
    private EditText codeInput;
    private TextView submitButton;
    private ProgressDialog progressDialog;

    private UserUtils userSession;
    private InvitePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_invite_enter);
        initView();
    }

    private void initView() {
        setAbTitle("输入领取码");
        userSession = UserUtils.getInstance();

        codeInput = (EditText) findViewById(R.id.account_invite_enter_form);
        submitButton = (TextView) findViewById(R.id.account_invite_enter_btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submitCode();
        } else {
            Logger.debug("LOG", "EnterInviteCodeActivity -- OnClick: NO VIEW DETECTED.");
        }
    }

    /**
     * 提交邀请码
     */
    private void submitCode() {
        // Trimmed before both checks, so " ABC " is compared as "ABC". The comparison with the
        // user's own code is case-sensitive.
        String inviteCode = codeInput.getText().toString().trim();
        String myCode = userSession.getInviteCode();
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtils.showShort("请输入邀请码");
        } else if (inviteCode.equals(myCode)) {
            ToastUtils.showShort("请勿填写您自己的邀请码");
        } else {
            // 提交
            progressDialog = ViewUtils.showProgressDialog(this, null,
                    "正在提交邀请码，请稍候...");
            // A new presenter is made for each submission, with this activity as its callback.
            presenter = new InvitePresenter(this);
            presenter.completeInvite(inviteCode);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed before the switch, so every reply, success or failure, ends the wait.
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
            case InvitePresenter.TYPE_INVITE_CODE:
                ToastUtils.showShortResId(R.string.api_invite_fill_success);
                // 填过邀请码，将此标志位置为"code"
                userSession.setInviteCodeFilled("code");
                // 发送广播通知
                Intent intent = new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
                // InviteActivity's AccountChangedReceiver receives this broadcast and requests its
                // invite info again.
                sendBroadcast(intent);
                // 界面结束
                onBackPressed();
                break;

            // Code 4 appends msg.obj to the failure text. Codes 415 and 405 each show their own
            // string resource, and any unlisted code falls back to the same fill-failure string as
            // 415.
            case 4:
                ToastUtils.showShort("提交失败：" + msg.obj);
                break;

            case 9999:
                ToastUtils.showShortResId(R.string.api_network_timeout);
                break;

            case 415:
                ToastUtils.showShortResId(R.string.api_invite_fill_fail);
                break;

            case 405:
                ToastUtils.showShortResId(R.string.api_code_not_allowed);
                break;

            default:
                ToastUtils.showShortResId(R.string.api_invite_fill_fail);
                break;
        }
    }

}
