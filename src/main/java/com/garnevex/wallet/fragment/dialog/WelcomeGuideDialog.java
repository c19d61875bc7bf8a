/*
 * Builds its content in code rather than from a layout. onCreateView removes the dialog title,
 * makes the window background transparent with a dim of 0.8 and full-screen size, and returns an
 * empty FrameLayout whose click handler is this dialog. The constructor stores the callback in the
 * listener field it inherits from BaseDialogFragment.
 */
package com.garnevex.wallet.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.garnevex.wallet.bind.dialog.BaseDialogFragment;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;

/**
 * The home screen's one-time guide: a dimmed full-screen layer over the home page. A tap anywhere
 * reports code 4 to the listener, which dismisses it.
 */
public class WelcomeGuideDialog extends BaseDialogFragment implements View.OnClickListener {

	public WelcomeGuideDialog(DialogResultCallback listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		// The title feature is requested before the dialog's content is set, which is when the
		// request takes effect.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, so only the dim layer shows behind the empty content.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setDimAmount(0.8f);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		View view = new FrameLayout(inflater.getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Code 4, as GiftBagDialog reports on close: the listener pops the back stack, dismissing it.
		listener.onDialogResult(this, 4, null);
	}
}
