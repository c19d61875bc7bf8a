/*
 * Base screen that replaces the action bar with an inflated custom view holding a title, a back
 * icon, a text menu and a progress bar. The bar's setters write into those views. Tapping back
 * calls onBackPressed, and double-tapping the bar returns to MainActivity. Resume and pause are
 * also reported to MobclickAgent analytics.
 */
package com.garnevex.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.util.UpdateManager;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

public class TitleBarActivity extends BaseActivity implements View.OnTouchListener {
	public ImageView abBackView;
	public TextView abMenuView;
	private TextView abTitleView;
	private ProgressBar abProgressBar;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// finish() does not end onCreate. The rest of the setup still runs, and the activity
		// closes afterwards.
		if (UserUtils.getInstance().getPendingFlag()) {
			UpdateManager.checkForUpdate();
			this.finish();
		}

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		com.actionbarsherlock.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		// Custom display must be on for the view set below to appear, and the built-in title and
		// home are turned off so only that view shows.
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View actionBarView = inflater.inflate(
				R.layout.public_ab_general, null);
		ab.setCustomView(actionBarView);

		abTitleView = (TextView) actionBarView
				.findViewById(R.id.public_ab_general_title);

		abBackView = (ImageView) actionBarView
				.findViewById(R.id.public_ab_general_backicon);
		abMenuView = (TextView) actionBarView
				.findViewById(R.id.public_ab_general_menu);
		abProgressBar = (ProgressBar) actionBarView
				.findViewById(R.id.public_ab_general_progressbar);

		abBackView.setOnClickListener(new BackClickListener());
		
		// Touches on the bar go through the gesture detector, which is what makes the double tap
		// below work.
		actionBarView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(new GestureHomeListener());

	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			TitleBarActivity.this.onBackPressed();
		}
	}

	/**
	 * Overrides the Sherlock progress methods so they drive the progress bar inside the custom
	 * view.
	 */
	@Override
	public void setSupportProgress(int progress) {
		abProgressBar.setProgress(progress);
	}

	@Override
	public void setSupportProgressBarIndeterminate(boolean indeterminate) {
		abProgressBar.setIndeterminate(indeterminate);
	}

	public void hideBackView() {
		abBackView.setVisibility(View.GONE);
	}

	@Override
	public void setSupportProgressBarVisibility(boolean visible) {
		// INVISIBLE keeps the bar's space in the layout, so the title does not shift when progress
		// is hidden.
		abProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * These setters check for null, so they do nothing if called before onCreate has found the
	 * views.
	 */
	public void setAbTitle(String title) {
		if (abTitleView != null) {
			abTitleView.setText(title);
		}
	}

	public void setMenuTitle(String title) {
		if (abMenuView != null) {
			abMenuView.setText(title);
		}
	}

	public void setRightMenuColor(String color) {
		if (abMenuView != null) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
			// example "#12".
			abMenuView.setTextColor(Color.parseColor(color));
		}
	}
	
	public void setRightMenuColor(int color) {
		if (abMenuView != null) {
			abMenuView.setTextColor(color);
		}
	}

	public void setMenuVisibility(int visibility) {
		if (abMenuView != null) {
			abMenuView.setVisibility(visibility);
		}
	}

	public void setAbMenuOnClickListener(View.OnClickListener clickListener) {
		if (abMenuView != null) {
			abMenuView.setOnClickListener(clickListener);
		}
	}

	public void setAbBackOnClickListener(View.OnClickListener clickListener) {
		if (abBackView != null) {
			abBackView.setOnClickListener(clickListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private class GestureHomeListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Intent intent = new Intent(TitleBarActivity.this, MainActivity.class);
			// CLEAR_TOP closes any activities above an existing MainActivity instead of stacking
			// another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			return true;
		}
	}
}
