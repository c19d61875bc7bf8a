/*
 * Registers a new account by phone number, SMS code, password and an image captcha, and fills in
 * the SMS code from incoming messages. The captcha image is loaded from a URL built from the
 * customer id plus a timestamp, and it is reloaded after most failed results. The "get code"
 * button is turned on only while the phone field holds a valid number. Tapping it sends the SMS
 * request and disables the button, and a 60-second countdown starts once handleMessage sees
 * TYPE_SMS_SENT. Registration first checks the form locally, then calls
 * AccountApi.registerAccount, and every API result arrives in handleMessage keyed on msg.what.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.module.web.WebViewActivity;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.SmsCodeObserver;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.EditTextClearHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.common.os.handler.HandlerCallback;

/**
 * Implements OnInputChangedListener so the phone field's helper can report text changes;
 * onInputChanged passes them to refreshGetCodeButton.
 */
public class AccountRegisterActivity extends TitleBarActivity implements
		View.OnClickListener, EditTextClearHelper.OnInputChangedListener, HandlerCallback {
	private static final String wechatAppId = "YOUR_WECHAT_APP_ID";

	private EditTextClearHelper phoneField;
	private EditText codeField;
	private EditTextClearHelper passwordField;
	TextView getCodeButton;
	private TextView registerButton;

	private TextView hasAccountButton;
	private ProgressDialog progressDialog;
	private TextView agreementLink;
	private CheckBox agreementCheck;
	
	/** 验证码相关 */
	private ImageView captchaImage;
	private View refreshCaptchaButton;
	private EditText captchaField;

	private Button captchaButton;
	private AccountApi accountApi;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private IWXAPI wxApi;
	/**
	 * Registered on the SMS content URI in initViews with codeField as its target, and
	 * unregistered in onDestroy so it does not outlive the activity.
	 */
	private SmsCodeObserver smsCodeObserver;

	private StatisticsPresenter pageTracker = new StatisticsPresenter();
	/**
	 * While false, typing in the phone field no longer refreshes the get-code button, so a pending
	 * SMS request or countdown is not undone by edits; TYPE_USER_EXISTS sets it back to true.
	 */
	boolean getCodeEnabled = true;
	private String pageName = "用户注册";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// imageLoader has to be assigned before initViews, since initViews ends with loadCaptcha,
		// which calls imageLoader.displayImage.
		imageLoader = ImageLoader.getInstance();
		imageOptions = com.garnevex.wallet.util.image.ImageLoader
				.createOptions(R.drawable.card_logo_empty);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register);
		initViews();

		Intent intent = new Intent();
		intent.setData(Uri.parse("com.garnevex.wallet://register"));
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		pageTracker.recordOpen(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		pageTracker.recordClose(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(pageName);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName); 
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(smsCodeObserver);
		super.onDestroy();
	}

	private void initViews() {
		// Keeps the soft keyboard visible when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setAbTitle("注册");
		setMenuVisibility(View.GONE);

		accountApi = new AccountApi(this);

		// Only the phone helper is given this activity as listener, so changes to the password
		// field never trigger onInputChanged.
		phoneField = new EditTextClearHelper(this,
				(EditText) findViewById(R.id.account_register_form_phone),
				(ImageView) findViewById(R.id.account_register_form_phone_clear));
		codeField = (EditText) findViewById(R.id.account_register_form_code);
		passwordField = new EditTextClearHelper(
				(EditText) findViewById(R.id.account_register_form_pw),
				(ImageView) findViewById(R.id.account_register_form_pw_clear));

		getCodeButton = (TextView) findViewById(R.id.account_register_btn_getcode);
		registerButton = (TextView) findViewById(R.id.account_register_btn_register);
		hasAccountButton = (TextView) findViewById(R.id.account_register_btn_hasaccount);
		agreementLink = (TextView) this.findViewById(R.id.user_agreement);
		agreementCheck = (CheckBox) this.findViewById(R.id.user_agreement_check);
		
		/** 验证码相关 */
		captchaImage = (ImageView) this.findViewById(R.id.register_img_code);
		refreshCaptchaButton = this.findViewById(R.id.btn_change_code);
		captchaField = (EditText) this.findViewById(R.id.account_register_form_imgcode);

		smsCodeObserver = new SmsCodeObserver(this,
				new Handler(), codeField);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsCodeObserver);

		registerButton.setOnClickListener(this);
		hasAccountButton.setOnClickListener(this);
		agreementLink.setOnClickListener(this);
		// getCodeButton gets no listener here; it only becomes clickable through
		// refreshGetCodeButton once the phone number is valid.
		refreshCaptchaButton.setOnClickListener(this);

		loadCaptcha();	
	}

	@Override
	public void onInputChanged(View v, String text) {
		if (v == phoneField.getEditText() && this.getCodeEnabled) {
			refreshGetCodeButton();
		}
	}

	/**
	 * Package-visible and also resets the label to its default text, so code in this package can
	 * restore the button after a countdown. A valid number gives a green, clickable button;
	 * anything else gives a gray button with no listener.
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

	@Override
	public void onClick(View v) {
		if (v == getCodeButton) {
			// An SMS code is only requested once some captcha text has been typed; the captcha is
			// not checked here, only whether it is empty.
			String captcha = captchaField.getText().toString();
			if (TextUtils.isEmpty(captcha)) {
				ToastUtils.showShort("请输入图片验证码");
				return;
			}
			sendSmsCode();
		} else if (v == hasAccountButton) {
			navigateToLogin();
		} else if (v == registerButton) {
			submitRegistration();
		} else if (v == agreementLink) {
			Intent agreementIntent = new Intent(this, WebViewActivity.class);
			agreementIntent.putExtra("url",
					"file:///android_asset/www/user_agreement.html");
			agreementIntent.putExtra("title", "用户协议");
			startActivity(agreementIntent);
		} else if (v == refreshCaptchaButton) { 
			loadCaptcha();
		} else {
			Logger.info("LOG",
					"AccountRegisterActivity -- onClick. No View Selected.");
		}
	}
	
	public void loadCaptcha() { 
		StringBuilder sb = new StringBuilder();
		// The URL is VIMG_URL_PREFIX, the customer id, "&" and the current milliseconds; for id 42
		// at millis 1000 it ends in "42&1000". The new timestamp on each call makes the image
		// loader fetch a new URI instead of reusing a cached image.
		sb.append(AppConfig.VIMG_URL_PREFIX).append(UserUtils.getInstance().getCustomerId()).append("&").append(new Date().getTime()); 
		
		imageLoader.displayImage(sb.toString(), captchaImage);
	}

	private void navigateToLogin() {
		Intent accountIntent = new Intent(this, AccountLoginActivity.class);
		startActivity(accountIntent);
		finish();
	}

	private void sendSmsCode() {
		String phone = phoneField.getText().trim();
		// The button is disabled as soon as the request goes out; it is re-enabled by
		// TYPE_SMS_FAILED or by the default branch in handleMessage.
		accountApi.requestVerifyCode(phone, 0);
		getCodeEnabled = false;
		getCodeButton.setBackgroundResource(R.drawable.account_btn_getcode_gray);
		getCodeButton.setOnClickListener(null);
	}

	/**
	 * Checks run in order and stop at the first failure: agreement ticked, valid phone, non-empty
	 * SMS code, trimmed password of at least 6 characters, non-empty captcha.
	 */
	private void submitRegistration() {
		if (!agreementCheck.isChecked()) {
			ToastUtils.showShort("只有同意用户协议才能注册哦");
			return;
		}

		String phone = phoneField.getText().trim();
		if (!PhoneUtils.isPhoneNumber(phone)) {
			ToastUtils.showShortResId(R.string.form_phone_valid);
			return;
		}

		String code = codeField.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showShortResId(R.string.form_code_empty);
			return;
		}

		String pw = passwordField.getText().trim();
		if (TextUtils.isEmpty(pw) || pw.length() < 6) {
			ToastUtils.showShortResId(R.string.form_pw_valid);
			return;
		}
		
		String captcha = captchaField.getText().toString();
		if (TextUtils.isEmpty(captcha)) {
			ToastUtils.showShort("请输入图片验证码");
			return;
		}
		
		progressDialog = ProgressDialog.show(this, null, "正在注册，请稍后...");
		// The customer id is turned into a String with "" +, the same id that was used to build
		// the captcha URL.
		accountApi.registerAccount(phone, code, pw, "", "" + UserUtils.getInstance().getCustomerId(), captcha);
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog is dismissed for every result, including TYPE_SMS_SENT, which can arrive
		// while no registration is in progress.
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
		case AccountApi.TYPE_REGISTER:
			ToastUtils.showShortResId(R.string.api_register_success);
			sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
			finish();
			break;
		case AccountApi.TYPE_SMS_SENT:
			ToastUtils.showShortResId(R.string.api_sms_success);
			// 60000 ms in total with 1000 ms ticks, which is sixty one-second steps.
			new RegisterCountDownTimer(this, 60000, 1000).start();
			break;
		// Captcha mismatch, wrong code (405), existing user (409) and too frequent (421) all
		// reload the captcha, because a new image is wanted for the next attempt.
		case 501:
			loadCaptcha();
			ToastUtils.showShort("图片验证码不匹配");
			break;
		case 405:
			loadCaptcha();
			ToastUtils.showShortResId(R.string.api_register_wrong_code);
			break; 
		case AccountApi.TYPE_SMS_FAILED:
			ToastUtils.showShortResId(R.string.api_sms_fail);
			// Makes the button clickable again without checking the current phone number.
			getCodeButton.setBackgroundResource(R.drawable.selector_btn_green);
			getCodeButton.setOnClickListener(this);
			break;
		case 409:
			loadCaptcha();
			ToastUtils.showShortResId(R.string.api_register_user_exists);
			break;
		case AccountApi.TYPE_USER_EXISTS:
			loadCaptcha();
			getCodeEnabled = true;
			ToastUtils.showShortResId(R.string.api_user_exist);
			break;
		case 421:
			loadCaptcha();
			ToastUtils.showShortResId(R.string.api_too_often);
			break;
		// Any other code reloads the captcha, re-enables the get-code button and shows the
		// network-timeout toast.
		default:
			loadCaptcha();
			getCodeButton.setBackgroundResource(R.drawable.selector_btn_green);
			getCodeButton.setOnClickListener(this);
			ToastUtils.showShortResId(R.string.api_network_timeout);
			break;
		}
	}
}
