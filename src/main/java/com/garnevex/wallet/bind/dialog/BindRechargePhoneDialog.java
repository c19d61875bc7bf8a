/*
 * Reports the typed number with code 3 once the field holds exactly 11 characters that pass
 * PhoneUtils.isPhoneNumber. Its TextWatcher is removed first, so later edits report nothing. The
 * close button and the release of Back report 99 to the same listener.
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

public class BindRechargePhoneDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener,TextWatcher, View.OnClickListener{
	
	private EditText phoneInput;
	private TextView hintText;
	private ImageView closeButton;
	//上一次电话号码的输入值
	private String lastPhone = "";
	public BindRechargePhoneDialog(DialogResultCallback listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_bind_recharge_phone, container);
		phoneInput = (EditText) view.findViewById(R.id.bind_dialog_phone);
		closeButton = (ImageView) view.findViewById(R.id.btn_close);
		
		phoneInput.addTextChangedListener(this);
		closeButton.setOnClickListener(this);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		// Sends Back through onKey, which reports 99 to the listener.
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
		if(!lastPhone.equals(phoneInput.getText().toString())){
			lastPhone = phoneInput.getText().toString();
			
			// Needs exactly 11 characters: 10 do nothing, and 12 never report, even if the number
			// is valid.
			if(lastPhone.length() == 11){
				if (PhoneUtils.isPhoneNumber(lastPhone)){
					// Removed before the listener call, so any text the listener writes into the
					// field cannot set off a second report.
					phoneInput.removeTextChangedListener(this);
					listener.onDialogResult(this, 3, lastPhone);
				} 				
			}
		}
	}
	
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Only the release of Back is consumed and reports 99; the press passes on to the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			listener.onDialogResult(this, 99, null);
		} else {
			consumed = false;
		}
		return consumed;
	}
	
}
