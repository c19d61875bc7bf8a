/*
 * Phone binding form. The code button is enabled only while the phone field holds a valid number,
 * and a tap asks AccountApi to send an SMS code, which an SMS content observer can then fill into
 * the code field. Once phone and code are filled in, the register button binds the phone for the
 * login type passed in the arguments. AccountApi replies through handleMessage, which closes the
 * progress dialog, starts the countdown or re-enables the code button, or opens the main screen.
 */
package com.garnevex.wallet.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.SmsCodeObserver;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.EditTextClearHelper;
import org.common.os.handler.HandlerCallback;

public class RegisterFragment extends ViewFragment implements View.OnClickListener, EditTextClearHelper.OnInputChangedListener, HandlerCallback {
    
    private EditTextClearHelper phoneField;
    /**
     * Has no click listener until refreshCodeButton or a failed send attaches one.
     */
    TextView codeButton;
    private EditText codeField;
    private TextView registerButton;
    
    private ProgressDialog progressDialog;
    
    private SmsCodeObserver smsObserver;
    
    private AccountApi presenter;
    
    /**
     * Third-party profile values taken from the arguments and forwarded to bindPhone; a loginType
     * of 0 means no binding is attempted.
     */
    private String screenName = "";
    private String profileImage = "";
    private int loginType = 0;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        presenter = new AccountApi(this);
        
        initViews(rootView);
        
        return rootView;
    }
    
    @Override
    protected void initViews(View view) {
        
        phoneField = new EditTextClearHelper(this, (EditText) view.findViewById(R.id.account_register_form_phone),
                (ImageView) view.findViewById(R.id.account_register_form_phone_clear));
        codeButton = (TextView) view.findViewById(R.id.account_register_btn_getcode);
        
        codeField = (EditText) view.findViewById(R.id.account_register_form_code);
        registerButton = (TextView) view.findViewById(R.id.account_register_btn_register);
        
        // Watches the SMS content provider, including descendant URIs, so that an incoming code
        // can be written into codeField, until onDestroyView.
        smsObserver = new SmsCodeObserver(getActivity(), new Handler(), codeField);
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        
        registerButton.setOnClickListener(this);

        Bundle extras = getArguments();
        if (extras != null) {
            String loginType = extras.getString("loginType");
            screenName = extras.getString("screenName");
            profileImage = extras.getString("profileImage");
            // The loginType argument must be a decimal string; Integer.parseInt throws on anything
            // else, including a missing value.
            this.loginType = Integer.parseInt(loginType);
        }
    }
    
    @Override
    public void onDestroyView() {
        // Pairs with the registration in initViews, so the observer stops receiving SMS changes
        // once the view is gone.
        getActivity().getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroyView();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.acout_login_register;
    }
    
    @Override
    public void handleMessage(Message msg) {
        
        // Runs for every reply, whether or not a dialog was shown.
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
            case AccountApi.TYPE_SMS_SENT:// 发送验证码OK
                // On success, shows a toast and then starts a 60-second countdown ticking each
                // second; sendCode has already removed the button's listener.
                ToastUtils.showShortResId(R.string.api_sms_success);
                // 绑定CountDownTimer
                new ResendCountDownTimer(this, 60000L, 1000L).start();
                break;
            case AccountApi.TYPE_SMS_FAILED:// 发送验证码失败
                ToastUtils.showShortResId(R.string.api_sms_fail);
                // 按钮变绿
                codeButton.setBackgroundResource(R.drawable.selector_btn_green);
                codeButton.setOnClickListener(this);
                break;
            case AccountApi.TYPE_AUTH_REGISTER:
                // Binding succeeded: opens the main route and confirms the login.
                Router.open("com.garnevex.wallet://main", getActivity());
                ToastUtils.showShort("登陆成功");
        }

    }
    
    private void sendCode() {
        presenter.requestVerifyCode(phoneField.getText().trim(), 0);
        // 按钮变灰
        codeButton.setBackgroundResource(R.drawable.account_btn_getcode_gray);
        codeButton.setOnClickListener(null);

    }
    
    @Override
    public void onInputChanged(View v, String str) {

        // Only phone edits affect the code button; changes to other fields are ignored here.
        if (v == phoneField.getEditText()) {
            refreshCodeButton();
        }
    }
    
    @Override
    public void onClick(View v) {
        
        if (v == codeButton) {
            String text = phoneField.getText().trim();
            if (text.equals("")) {
                ToastUtils.showShort("请输入手机号");
            } else {
                sendCode();
            }

        } else if (v == registerButton) {
            String phoneNumber = phoneField.getText().trim();
            if (phoneNumber.equals("")) {
                ToastUtils.showShort("请输入手机号");
            } else {
                String code = codeField.getText().toString();
                if (code.equals("")) {
                    ToastUtils.showShort("请输入验证码");
                }else {

                    // With loginType 0, valid input leads to no request and no dialog.
                    if (loginType != 0) {
                        presenter.bindPhone(loginType, phoneField.getText().trim(), codeField.getText().toString(), screenName, profileImage);
                        // The dialog is dismissed in handleMessage when AccountApi replies.
                        progressDialog = ProgressDialog.show(getActivity(), null, "正在绑定，请稍后...");
                    }
                }
            }
        }
    }
    
    final void refreshCodeButton() {
        // Guards against calls that arrive before initViews has created the helper.
        if (phoneField != null) {
            codeButton.setText("获取验证码");
            // A valid number gets a green button with a listener; otherwise the button turns gray
            // and has no listener.
            if (PhoneUtils.isPhoneNumber(phoneField.getText().trim())) {
                codeButton.setBackgroundResource(R.drawable.selector_btn_green);
                codeButton.setOnClickListener(this);
            } else {
                // 按钮变灰
                codeButton.setBackgroundResource(R.drawable.account_btn_getcode_gray);
                codeButton.setOnClickListener(null);
            }
        }
    }
    
}
