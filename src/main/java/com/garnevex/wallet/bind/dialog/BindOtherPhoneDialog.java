/*
 * Reports the typed number with code 3 once the field holds exactly 11 characters that pass
 * PhoneUtils.isPhoneNumber. No hint is shown for a rejected number. The close button reports 99.
 * No key listener is set, so Back follows the dialog's default handling.
 */
package com.garnevex.wallet.bind.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.util.PhoneUtils;

public class BindOtherPhoneDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener{

	private EditText phoneInput;
	private TextView hintText;
	private ImageView closeButton;
	//上一次电话号码的输入值
	private String lastPhone = "";
	public BindOtherPhoneDialog(DialogResultCallback listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_bind_other_phone, container);
		phoneInput = (EditText) view.findViewById(R.id.bind_dialog_other_phone);
		closeButton = (ImageView) view.findViewById(R.id.btn_close);
				
		closeButton.setOnClickListener(this);
		
		phoneInput.addTextChangedListener(this);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);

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
		// Skips callbacks whose text is unchanged. Since the test is == 11, a 12-character paste
		// never reports, and an invalid 11-character string does nothing.
		if(!lastPhone.equals(phoneInput.getText().toString())){
			lastPhone = phoneInput.getText().toString();
			
			if(lastPhone.length() == 11){
				if (PhoneUtils.isPhoneNumber(lastPhone)){
					// The watcher is removed before the listener runs, so any text change the
					// listener makes cannot enter afterTextChanged again.
					phoneInput.removeTextChangedListener(this);
					listener.onDialogResult(this, 3, lastPhone);
				} 				
			}
		}
	}
	
}
