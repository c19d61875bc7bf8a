/*
 * Shows a placeholder page whose only button returns to the main screen.
 */
package com.garnevex.wallet.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.module.main.MainActivity;

public class UnderBuildFragment extends ViewFragment implements View.OnClickListener {
	private  TextView gotoMainButton;
    
	@Override
	protected void initViews(View view) {
		gotoMainButton = (TextView) view.findViewById(R.id.btn_goto_main);
		gotoMainButton.setOnClickListener(this);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_under_build;
	}
	
	@Override
	public void onClick(View v) {
		if (v == gotoMainButton) {
			Intent mainIntent = new Intent(getActivity(), MainActivity.class);
			// If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes every
			// activity above it, this page included, before it is shown.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
		}
	}
}
