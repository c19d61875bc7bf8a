package com.garnevex.wallet.bind.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for the bind dialogs. Subclasses set listener; onResume and onPause pass the same name to
 * MobclickAgent.onPageStart and onPageEnd, so each pair always matches.
 */
public class BaseDialogFragment extends DialogFragment {

	protected DialogResultCallback listener = null;
	protected Activity activity;
	
	//页面名称，用于友盟统计
	protected String pageName;
	private StatisticsPresenter tracker = new StatisticsPresenter();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
				
		// An empty or null pageName falls back to the simple class name, the same choice onPause
		// makes.
		if(!TextUtils.isEmpty(pageName)) {
			MobclickAgent.onPageStart(pageName);
		} else {
			MobclickAgent.onPageStart(this.getClass().getSimpleName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(!TextUtils.isEmpty(pageName)) {
			MobclickAgent.onPageEnd(pageName);
		} else {
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		}
	}

}
