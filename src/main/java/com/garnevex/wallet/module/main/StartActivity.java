/*
 * Splash screen: it sets its intent to the splash route URI, initialises the global ImageLoader,
 * logs the stored EarnFlowDao entries and shows a remote splash image whenever UserUtils supplies
 * an image name. A StartDelayRunnable posted with a fixed 2000 ms delay later calls goToNextPage,
 * which uses a stored preference flag to send first-time users to WelcomeActivity and everyone
 * else to MainActivity, then finishes this screen.
 */
package com.garnevex.wallet.module.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garnevex.wallet.R;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.dao.EarnFlowDao;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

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
		intent.setData(Uri.parse("com.garnevex.wallet://splash"));
		setIntent(intent);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		// The ImageLoader singleton must be initialised before loadSplashImage calls displayImage,
		// so this step comes first.
		imageLoader.init(config);
		
		List<EarnFlowItemModel> models = EarnFlowDao.getAll();
		Logger.info("LOG", "以下是触发下载的应用：");
		// loadSplashImage reads this field, so it has to be filled before the call.
		imageName = UserUtils.getInstance().getUrlImageName();
		loadSplashImage();
		for (EarnFlowItemModel model : models) {
			Logger.info("LOG", model.getActivityId() + ": " + model.getAppPackage());
		}
		
		// The Handler is created on the UI thread in onCreate, so goToNextPage also runs on the UI
		// thread once the delay passes.
		new Handler().postDelayed(new StartDelayRunnable(this), delayMillis);
	}
	
	final void goToNextPage(){
		SharedPrefsCache sharedPrefs = SharedPrefsCache.getInstance();
		boolean hasViewedWelcome = sharedPrefs.getBoolean("pref_opened_welcome 1.6.0");

		Intent intent = new Intent();
		// On a first run the stored user is cleared and the flag is written as true, so later
		// launches skip straight to MainActivity.
		if (!hasViewedWelcome) {
			UserUtils.getInstance().clearUser();
			intent.setClass(StartActivity.this, WelcomeActivity.class);
			sharedPrefs.put("pref_opened_welcome 1.6.0", true);
		} else {
			intent.setClass(StartActivity.this, MainActivity.class);
		}
		startActivity(intent);
		// finish() takes the splash off the back stack, so Back from the next screen does not
		// return here.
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
        MobclickAgent.onResume(this);
        //极光页面
        cn.jpush.android.api.JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟页面统计
        MobclickAgent.onPause(this);
        //极光页面
        cn.jpush.android.api.JPushInterface.onPause(this);
	}
	public void loadSplashImage(){
		// The image is cached in memory and on disk, and RGB_565 stores two bytes per pixel, which
		// keeps the full-screen bitmap smaller than with an alpha format.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// When PhoneUtils.isBlank accepts the name nothing is loaded and the ImageView keeps its
		// layout image; otherwise a name such as "a.png" becomes WEB_HOST + "/a.png".
		if (!PhoneUtils.isBlank(imageName)){
			String imgUrl = AppConfig.WEB_HOST+"/"+imageName;
	    	ImageLoader.getInstance().displayImage(AppConfig.WEB_HOST+"/"+imageName, splashImage, options);
		}
    }



}
