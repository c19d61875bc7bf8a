/*
 * Asks for the password of a phone that is already bound, and logs in through AccountApi; every
 * reply comes back through handleMessage. A successful login broadcasts ACTION_ACCOUNT_CHANGED and
 * then reports code 4 with no data. A 401 reply, or any other reply, only shows a toast and leaves
 * the dialog open for another try. Releasing Back pops the fragment back stack to a named entry
 * and does not notify the listener.
 */
package com.garnevex.wallet.bind.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.EditTextClearHelper;
import org.common.os.handler.HandlerCallback;

public class BindLoginDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, EditTextClearHelper.OnInputChangedListener, HandlerCallback {

	private TextView phoneTitle;
	private EditTextClearHelper passwordField;
	private TextView hintText;
	private ImageView closeButton;
	private TextView loginButton;
	private  String phone, backStackName;
	private boolean passwordVisible = true;
	private ProgressDialog progressDialog;
	private boolean submitting = false;
	/**
	 * Leaves listener, phone and backStackName null.
	 */
	public BindLoginDialog() {
		
	}
	
	/**
	 * Index 0 is the phone and index 1 the back-stack name; an array shorter than two throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	public BindLoginDialog(DialogResultCallback listener, String array[]){
		this.listener = listener;
		phone = array[0];
		backStackName = array[1];
	}
	
	private AccountApi accountApi;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_bind_login, container);
		accountApi = new AccountApi(this);
		
		phoneTitle = (TextView) view.findViewById(R.id.account_login_form_phone_title);
		// The password is read back through this helper's getText, not from the EditText directly.
		passwordField = new EditTextClearHelper((EditText) view.findViewById(R.id.account_login_form_pw), (ImageView) view.findViewById(R.id.account_login_form_pw_clear));
		closeButton = (ImageView) view.findViewById(R.id.btn_close);
		loginButton = (TextView) view.findViewById(R.id.account_login_btn_login);
		
		loginButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		// The title is rewritten only for a non-blank phone; otherwise it keeps the text from the
		// layout.
		if (!PhoneUtils.isBlank(phone)) {
			phoneTitle.setText("\u60a8\u7684\u53f7\u7801"+phone+"\u5df2\u7ed1\u5b9a\u8fc7\n\u8bf7\u76f4\u63a5\u767b\u9646");
		}
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(this);

		return view;
	}
	
	@Override
	public void onInputChanged(View v, String text) {
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			attemptLogin();
		} 
		else if (v == closeButton) {
			listener.onDialogResult(this, 99, null);
		} else {
			Logger.warn("LOG", "AccountLoginActivity -- onClick. No View.");
		}
	}

	/**
	 * Attempts to sign in with the entered password. If the password is invalid,
	 * a hint is shown and no actual login attempt is made.
	 */
	private void attemptLogin() {
		// Store values at the time of the login attempt.
		String  password = passwordField.getText().trim();

		// Check for a valid password, if the user entered one.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			// Only length is checked: "12345" is rejected, while any six or more characters are
			// sent. There is no character-set rule like the one in the registration dialog.
			ToastUtils.showShortResId(R.string.form_pw_valid);
			return;
		}

		// Do the login. process ends with API callback.
		accountApi.login(phone, password);
		progressDialog = ProgressDialog.show(getActivity(), null, "\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u5019...");
	}

	// API callback.
	@Override
	public void handleMessage(Message msg) {
		// Dismisses the progress dialog first, for every reply.
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
			case AccountApi.TYPE_LOGIN:// Login successful.
				// The broadcast goes out before the listener is told, so receivers see the account
				// change before the dialog result is handled.
				Intent broadcastIntent = new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
				getActivity().sendBroadcast(broadcastIntent);
				ToastUtils.showShortResId(R.string.api_login_success);
				listener.onDialogResult(this, 4, null);
				break;
			case 401:
				ToastUtils.showShortResId(R.string.api_not_authorized);
				break;
			default:// Any other error.
				ToastUtils.showShortResId(R.string.api_network_timeout);
				break;
		}
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// With flags 0, entries above the one named backStackName are popped, and that entry
			// itself stays on the stack.
			fm.popBackStackImmediate(backStackName, 0);
		} else {
			consumed = false;
		}
		return consumed;
	}
	
}
