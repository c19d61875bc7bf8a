/*
 * Watches the phone field. When the text differs from the last value seen and has at least 11
 * characters, it either reports the text with code 4 or, if PhoneUtils.isPhoneNumber rejects it,
 * shows hintText. After a valid number the watcher removes itself, so later edits report nothing.
 * The close button and the release of Back report 99.
 */
package com.garnevex.wallet.bind.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.util.PhoneUtils;

public class BindExchangePhoneDialog extends BaseDialogFragment  implements DialogInterface.OnKeyListener, TextWatcher, View.OnClickListener{

	private EditText phoneInput;
	private TextView hintText;
	private ImageView closeButton;
	//上一次电话号码的输入值
	private String lastPhone = "";
	public BindExchangePhoneDialog(DialogResultCallback listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_bind_exchange_phone, container);
		phoneInput = (EditText) view.findViewById(R.id.bind_dialog_exchange_phone);
		hintText = (TextView) view.findViewById(R.id.bind_dialog_hint_exchange_phone);
		closeButton = (ImageView) view.findViewById(R.id.btn_close);
				
		closeButton.setOnClickListener(this);
		
		phoneInput.addTextChangedListener(this);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(this);

		return view;
	}
	
	@Override
	public void onClick(View v) {
		if(v == closeButton){
			listener.onDialogResult(this, 99, null);
		}
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Comparing with lastPhone makes a callback with unchanged text do nothing. Example: 10
		// characters are stored with no action; an 11th valid digit reports the number; a
		// 12-character invalid string shows the hint, since the test is >= 11.
		if(!lastPhone.equals(phoneInput.getText().toString())){
			lastPhone = phoneInput.getText().toString();
			if(lastPhone.length() >= 11){
				if (PhoneUtils.isPhoneNumber(lastPhone)){
					// The listener is called first; the hint is hidden and the watcher removed
					// after it returns.
					listener.onDialogResult(this, 4, lastPhone);
					hintText.setVisibility(View.GONE);
					phoneInput.removeTextChangedListener(this);
				} else {
					hintText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Consumes only the release of Back and reports 99 then; the press passes on, and the
			// consumed release keeps the dialog's default Back handling from running.
			listener.onDialogResult(this, 99, null);
		} else {
			consumed = false;
		}
		return consumed;
	}
	
}
