/*
 * Detail screen host that reads "_path" from the intent extras on creation and on onNewIntent,
 * like a path-to-fragment dispatcher, but its switch has only a default branch. Every path is
 * therefore logged, the fragment stays null and an empty transaction is committed, so the content
 * area keeps its layout contents. Umeng session tracking brackets resume and pause.
 */
package com.garnevex.wallet.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class ThirdDetailActivity extends TitleBarActivity {
	private FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		handleIntent(getIntent());
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// setContentView in onCreate triggers this callback, so the manager is ready before
		// handleIntent needs it.
		fragmentManager = getSupportFragmentManager();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Fragment fragment = null;
			String path = extras.getString("_path");
			// Even with only a default branch, a missing "_path" throws NullPointerException at
			// this String switch.
			switch (path) {
				default:
					Logger.debug("LOG", "DetailActivity -- invalid path: " + path);
			}
			
			// Now replace parent's content with target fragment
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (fragment != null) {
				ft.replace(R.id.content, fragment);
			}
			ft.commit();
		}
	}
	
	//友盟页面统计
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        MobclickAgent.onResume(this);
	}
}
