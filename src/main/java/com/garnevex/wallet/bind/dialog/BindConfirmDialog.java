/*
 * Shows the phone number and offers two choices: one reports code 3 with the phone, the other
 * reports code 2 with no data. The close button and the release of Back both report 99. Every
 * choice goes through the listener, and the only place the dialog dismisses itself is onCreate.
 */
package com.garnevex.wallet.bind.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;

public class BindConfirmDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

	private ImageView closeButton;
	private TextView selfButton, otherButton;
	private TextView phoneText;
	private String phone;
	
	/**
	 * For the framework, which re-creates a showing dialog after a rotation or a restore with
	 * listener and phone null; onCreate dismisses such a copy.
	 */
	public BindConfirmDialog() {
	}

	/**
	 * listener and phone are held only in fields, not in the fragment arguments, so a re-created
	 * copy starts with both null.
	 */
	public BindConfirmDialog(DialogResultCallback listener, String phone){
		this.listener = listener;
		this.phone = phone;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment that showed it asks again from its own new view when the phone is still
		// unbound.
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialog_bind_confirm, container);
		
		selfButton = (TextView) view.findViewById(R.id.bind_dialog_btn_confirm_self);
		otherButton = (TextView) view.findViewById(R.id.bind_dialog_btn_confirm_other);
		phoneText = (TextView) view.findViewById(R.id.bind_dialog_btn_confirm_phone);
		closeButton = (ImageView) view.findViewById(R.id.btn_close);
		
		phoneText.setText(phone);
		selfButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		// Routes key events through onKey, so Back is handled there and not by the dialog's
		// default cancel.
		getDialog().setOnKeyListener(this);

		return view;
	}
	

	@Override
	public void onClick(View v) {
		if (v == selfButton) {
			listener.onDialogResult(this, 3, phone);
		} else if (v == otherButton) {
			listener.onDialogResult(this, 2, null);
		} else if (v == closeButton) {
			listener.onDialogResult(this, 99, null);
		}
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Only the release of Back is consumed and reports 99; the press and every other key
		// return false and go on to the dialog. Consuming the release keeps the dialog's own Back
		// handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			listener.onDialogResult(this, 99, null);
		} else {
			consumed = false;
		}
		return consumed;
	}

}
