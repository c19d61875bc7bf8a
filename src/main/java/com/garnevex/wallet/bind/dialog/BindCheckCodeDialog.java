/*
 * Collects an SMS code, a password and an image captcha for the phone passed in, then asks
 * AccountApi to register it; every reply comes back through handleMessage, keyed by msg.what.
 * Building the view loads a captcha image for the current customer id, registers an
 * SmsCodeObserver that is given codeInput, and requests the first SMS code at once, which disables
 * the send button. A TYPE_SMS_SENT reply starts a ResendCountDownTimer that rewrites the button
 * each second and finally calls refreshSendButton. Outcomes go to listener.onDialogResult as an
 * int code, such as 4 with the phone after a successful registration.
 */
package com.garnevex.wallet.bind.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.module.web.WebViewActivity;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.SmsCodeObserver;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.EditTextClearHelper;
import org.common.os.handler.HandlerCallback;

public class BindCheckCodeDialog extends BaseDialogFragment implements View.OnClickListener, EditTextClearHelper.OnInputChangedListener, HandlerCallback {

	private DisplayImageOptions  imageOptions;
	private TextView phoneText;
	private EditText codeInput, passwordInput;
	private ImageView closeButton;
	private  String phone;
	private ImageView passwordVisibilityButton ;
	/**
	 * Package-private so ResendCountDownTimer can write its text on every tick.
	 */
	TextView sendCodeButton;
	//协议
	private TextView agreementText;
	private CheckBox agreementCheck;
	private TextView submitButton;
	
	private ProgressDialog progressDialog;
	/**
	 * Cleared by sendSmsCode and set back by ResendCountDownTimer.onFinish, which can reach it
	 * because it is package-private.
	 */
	boolean canSendSms = true;
	//密码是否可见,默认隐藏
	private boolean passwordVisible = false;

	//图片验证码
	private ImageView captchaImage;
	private View changeCaptchaButton;
	private EditText captchaInput;
	
	/**
	 * Leaves listener null and phone empty; this is the form the framework calls when it
	 * re-creates the fragment, since it needs a no-arg constructor.
	 */
	@SuppressLint("ValidFragment")
	public BindCheckCodeDialog(){
		this.listener = null;
		phone = "";
	}

	@SuppressLint("ValidFragment")
	public BindCheckCodeDialog(DialogResultCallback listener, String phone){
		// listener and phone live only in fields, not in the fragment arguments, so a re-created
		// instance does not get them back.
		this.listener = listener;
		this.phone = phone;
	}
	
	private AccountApi accountApi;
	private ImageLoader captchaLoader;
	private SmsCodeObserver smsCodeObserver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialog_bind_checkcode, container);
		
		accountApi = new AccountApi(this);
		captchaLoader = ImageLoader.getInstance();
		imageOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.card_logo_empty);
		phoneText = (TextView) view.findViewById(R.id.bind_dialog_checkcode_to_phone);
		codeInput = (EditText) view.findViewById(R.id.bind_dialog_checkcode_code);
		passwordInput = (EditText) view.findViewById(R.id.bind_dialog_checkcode_pass);
		sendCodeButton = (TextView) view.findViewById(R.id.bind_dialog_checkcode_btn);
		closeButton = (ImageView) view.findViewById(R.id.btn_close);
		passwordVisibilityButton = (ImageView)view.findViewById(R.id.bind_dialog_checkcode_visibility);
		agreementText = (TextView)view.findViewById(R.id.user_agreement);
		agreementCheck = (CheckBox)view.findViewById(R.id.user_agreement_check);
		submitButton = (TextView)view.findViewById(R.id.bind_dialog_checkcode_submit);
		
		captchaImage = (ImageView) view.findViewById(R.id.register_img_code);
		changeCaptchaButton = view.findViewById(R.id.btn_change_code);
		captchaInput = (EditText)view.findViewById(R.id.account_register_form_imgcode);
		
		submitButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		closeButton.setOnClickListener(this);	
		passwordVisibilityButton.setOnClickListener(this);
		phoneText.setText(phone);
	   
		changeCaptchaButton.setOnClickListener(this);
		// The captcha URL is VIMG_URL_PREFIX followed by the customer id; the change button and
		// most failure replies load this same URL again to get a new image.
		captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
		
		smsCodeObserver = new SmsCodeObserver(this.getActivity(), new Handler(), codeInput);
		getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsCodeObserver);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		// Runs last because it writes to sendCodeButton, which must already be found; the button
		// gets no click listener in this method, only later from refreshSendButton or from the
		// failure branches of handleMessage.
		sendSmsCode();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView; each view creation registers a new
		// observer, so each destruction must remove it.
		getActivity().getContentResolver().unregisterContentObserver(smsCodeObserver);
		super.onDestroyView();
	}

	@Override
	public void onInputChanged(View v, String text) {
	}

	/**
	 * Resets the button text and turns it back on only when the trimmed phone passes
	 * PhoneUtils.isPhoneNumber; otherwise it stays in the disabled drawable with no click
	 * listener.
	 */
	final void refreshSendButton() {
		if (phoneText != null) {
			sendCodeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			
				if (PhoneUtils.isPhoneNumber(phone.trim())) {
					sendCodeButton.setBackgroundResource(R.drawable.bind_dialog_bg_checkcode);
					sendCodeButton.setOnClickListener(this);
				} else {
					sendCodeButton.setBackgroundResource(R.drawable.bind_dialog_bg_checkcode_dis);
					sendCodeButton.setOnClickListener(null);
				}			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity; a view that matches none of the fields only logs a
		// warning.
		if (v == sendCodeButton) {
			sendSmsCode();
		} else if (v == submitButton) {
			submitRegistration();
		} else if (v == closeButton) {
			listener.onDialogResult(this, 99, null);
		} else if (v == passwordVisibilityButton){
			// Toggles between a hidden password input type, which combines TYPE_CLASS_TEXT with
			// TYPE_TEXT_VARIATION_PASSWORD, and TYPE_TEXT_VARIATION_VISIBLE_PASSWORD on its own,
			// swapping the eye icon to match.
			if (passwordVisible) {
				passwordVisibilityButton.setImageResource(R.drawable.bind_dialog_pass_invisible);
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordVisible = false;
			}else {
				passwordVisibilityButton.setImageResource(R.drawable.bind_dialog_pass_visible);
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordVisible = true;
			}
		} 
		else if(v == agreementText) {
			// Opens the agreement page bundled in the app assets in WebViewActivity, passing it
			// the url and title extras.
			Intent agreementIntent = new Intent(getActivity(), WebViewActivity.class);
			agreementIntent.putExtra("url", "file:///android_asset/www/user_agreement.html");
			agreementIntent.putExtra("title", "\u7528\u6237\u534f\u8bae");
			startActivity(agreementIntent);
		} else if (v == changeCaptchaButton) {
			captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
		} else {
			Logger.warn("LOG", "AccountRegisterActivity -- onClick. No View Selected.");
		}
	}


	
	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode() {
		// The phone is trimmed before it is sent; the second argument to requestVerifyCode is
		// always 0 here.
		String phone = this.phone.trim();

		accountApi.requestVerifyCode(phone, 0);
		// The button is disabled before any reply arrives, so a second tap cannot send a second
		// request; it comes back only through TYPE_SMS_FAILED, the default reply branch, or the
		// end of the countdown.
		canSendSms = false;
		sendCodeButton.setBackgroundResource(R.drawable.bind_dialog_bg_checkcode_dis);
		sendCodeButton.setOnClickListener(null);
		sendCodeButton.setText("\u5df2\u53d1\u9001");
	}
	
	/**
	 * Attempt to submit the phone number, smsCode and password to register an account.
	 */
	private void submitRegistration() {
		//是否同意协议
		if(!agreementCheck.isChecked()){
			// The checks run in a fixed order (agreement, phone, SMS code, password, captcha), and
			// the first one that fails shows a toast and returns before any request is made.
			ToastUtils.showShort("\u53ea\u6709\u540c\u610f\u7528\u6237\u534f\u8bae\u624d\u80fd\u6ce8\u518c\u54e6");
			return;
		}
		// Store values at the time of the registration attempt.
		String phone = this.phone;

		// Check for a valid phone number.
		if (!PhoneUtils.isPhoneNumber(phone)) {
			ToastUtils.showShortResId(R.string.form_phone_valid);
			return;
		}
		// Check for a non-empty smsCode.
		String smsCode = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(smsCode)) {
			ToastUtils.showShortResId(R.string.form_code_empty);
			return;
		}

		// Check for a valid password.
		String password = passwordInput.getText().toString().trim();
		// Together with the regex below: "abc12" has five characters and fails here; "abc_123"
		// passes this length check but fails the regex because of the underscore; a 21-character
		// password also fails the regex, which caps length at 20.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			ToastUtils.showShortResId(R.string.form_pw_valid);
			return;
		}


		if(!password.matches("[a-zA-Z0-9]{6,20}")) {
			ToastUtils.showShort("\u8bf7\u8f93\u51656-20\u4f4d\u7531\u82f1\u6587\u548c\u6570\u5b57\u7ec4\u6210\u7684\u5bc6\u7801");
			return;
		}
		//图形验证码
		String vcode = captchaInput.getText().toString();
		// The captcha text is not trimmed; it only has to be non-empty.
		if(TextUtils.isEmpty(vcode)){
			ToastUtils.showShort("\u8bf7\u8f93\u5165\u56fe\u7247\u9a8c\u8bc1\u7801");
			return;
		}
		// Register the account. process ends with API callback.
		progressDialog = ProgressDialog.show(activity, null, "\u6b63\u5728\u7ed1\u5b9a\uff0c\u8bf7\u7a0d\u540e...");

		// The customer id becomes a String through concatenation with ""; the progress dialog
		// shown just before this call is dismissed on whatever reply arrives next.
		accountApi.registerAccount(phone, smsCode, password, "", "" + UserUtils.getInstance().getCustomerId(), vcode);
	}
	

	@Override
	public void handleMessage(Message msg) {
		// Runs before the switch, so the progress dialog closes on every reply, whether it reports
		// success or failure.
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
			case AccountApi.TYPE_REGISTER:
				ToastUtils.showShortResId(R.string.api_register_success);
				//注册成功。
				listener.onDialogResult(this, 4, phone);
				break;
			case AccountApi.TYPE_SMS_SENT:
				ToastUtils.showShortResId(R.string.api_sms_success);
				// Start counting down for resend SMS.
				new ResendCountDownTimer(this, 60000L, 1000L).start();
				break;
			case AccountApi.TYPE_SMS_FAILED:
				ToastUtils.showShortResId(R.string.api_sms_fail);
				// Sending SMS failed, allow another request.
				sendCodeButton.setBackgroundResource(R.drawable.bind_dialog_bg_checkcode);
				sendCodeButton.setOnClickListener(this);
				break;
			// Reports code 6 with the phone, after loading a new captcha image.
			case AccountApi.TYPE_USER_EXISTS:
				//刷新图片验证码
				captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
				//如果短信已经被注册，则弹出已经注册的界面
				listener.onDialogResult(this, 6, phone);
				ToastUtils.showShortResId(R.string.api_user_exist);
			break;
			// This branch and the 409, 421 and 501 branches each load a new captcha and show their
			// own toast, but leave the send button as it is.
			case 405:
				//刷新图片验证码
				captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
				ToastUtils.showShortResId(R.string.api_register_wrong_code);
			break;
			case 409:
				captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
				ToastUtils.showShortResId(R.string.api_register_user_exists);
			break;
			case 421:
				captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
				ToastUtils.showShortResId(R.string.api_too_often);
				break;
			case 501:
				//刷新图片验证码
				captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
				ToastUtils.showShort("\u56fe\u7247\u9a8c\u8bc1\u7801\u4e0d\u5339\u914d");
			break;
			// Any other reply loads a new captcha and turns the send button back on, so the user
			// can request another code.
			default:
				//刷新图片验证码
				captchaLoader.displayImage(AppConfig.VIMG_URL_PREFIX + UserUtils.getInstance().getCustomerId(), captchaImage);
				sendCodeButton.setBackgroundResource(R.drawable.bind_dialog_bg_checkcode);
				sendCodeButton.setOnClickListener(this);
				// Any other error.
				ToastUtils.showShortResId(R.string.api_network_timeout);
				break;
		}
	
	}
	
	
}
