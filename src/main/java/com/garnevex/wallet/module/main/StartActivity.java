package com.garnevex.wallet.module.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.garnevex.wallet.R;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.config.ApiEndpoints;
import com.garnevex.wallet.dao.EarnFlowDao;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.a.f;

import java.util.List;

public class StartActivity extends Activity {
	// 执行页面跳转的延迟
	private final int delayMillis = 2000;
	// 页面统计
	private StatisticsPresenter pageTracker = new StatisticsPresenter();
	private String imageName = "";
	private ImageView splashImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		splashImage = (ImageView) findViewById(R.id.imageView);
		
		// route
		Intent intent = new Intent();
		// The launch intent is replaced with the splash route URI, so later getIntent() calls see
		// neither the launcher's data nor its extras.
		intent.setData(Uri.parse("com.garnevex.wallet://splash"));
		setIntent(intent);
		
		d_2 imageLoader = d_2.a();
		e_2 config = e_2.a(this);
		imageLoader.a(config);
		
		List<EarnFlowItemModel> models = EarnFlowDao.getAll();
		Logger.info("LOG", "以下是触发下载的应用：");
		imageName = UserUtils.getInstance().getUrlImageName();
		loadSplashImage();
		for (EarnFlowItemModel model : models) {
			Logger.info("LOG", model.getActivityId() + ": " + model.getAppPackage());
		}
		
		// goToNextPage runs after delayMillis (2000 ms) on the main thread.
		new Handler().postDelayed(new StartDelayRunnable(this), delayMillis);
	}
	
	final void goToNextPage(){
		SharedPrefsCache sharedPrefs = SharedPrefsCache.getInstance();
		// On the first run without this flag, the stored user is cleared, WelcomeActivity opens,
		// and the flag is set to true. Welcome therefore shows only once per key, and renaming the
		// key shows it again to every user.
		boolean hasViewedWelcome = sharedPrefs.getBoolean("pref_opened_welcome 1.6.0");

		Intent intent = new Intent();
		if (!hasViewedWelcome) {
			UserUtils.getInstance().clearUser();
			intent.setClass(StartActivity.this, WelcomeActivity.class);
			sharedPrefs.put("pref_opened_welcome 1.6.0", true);
		} else {
			intent.setClass(StartActivity.this, MainActivity.class);
		}
		startActivity(intent);
		// finish() takes the splash out of the back stack.
		finish();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		pageTracker.recordOpen(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		pageTracker.recordClose(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟页面统计
        f.b(this);
        //极光页面
        cn.jpush.android.b.f.h(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟页面统计
        f.a(this);
        //极光页面
        cn.jpush.android.b.f.i(this);
	}
	public void loadSplashImage(){
		c_2 options = new c_2.a_2()
		.b(true)
		.d(true)
		.a(Bitmap.Config.RGB_565)
		.d();
		
		// A blank imageName skips loading and leaves the layout's image. Otherwise the URL is
		// WEB_HOST + "/" + name, e.g. "a.png" gives WEB_HOST/a.png.
		if (!PhoneUtils.isBlank(imageName)){
			String imgUrl = ApiEndpoints.WEB_HOST+"/"+imageName;
	    	d_2.a().a(ApiEndpoints.WEB_HOST+"/"+imageName, splashImage, options);
		}
    }



}
