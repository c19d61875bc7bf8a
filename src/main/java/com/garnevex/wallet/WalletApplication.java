/*
 * Boots the application process. A static block derives the debuggable flag from the build type.
 * onCreate then publishes the singleton and starts push, image loading, the ActiveAndroid database
 * and a chain of app-wide helpers, in a fixed order inside one try block, and last seeds default
 * notification switches. A RuntimeException from any step is logged and skips every step after it,
 * so those later helpers stay uninitialised. onTerminate hands off to the Umeng analytics agent.
 */
package com.garnevex.wallet;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.helper.AnalyticsInitializer;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UpdateManager;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.DialogHelper;

import org.framework.app.base.BaseApplication;

public class WalletApplication extends BaseApplication {
	public static boolean debuggable;
	static {
		// Only the build type "debug" enables debuggable. With BUILD_TYPE "release" it is false,
		// which turns off Logger.init, ActiveAndroid logging and push debug mode.
		switch(BuildConfig.BUILD_TYPE) {
			case "debug": debuggable = true; break;
			default : debuggable = false; break;
		}
	}

	/**
	 * 1024 * 1024 * 2 = 2,097,152 bytes, passed to memoryCacheSize.
	 */
	private final int imageCacheSize = 1024 * 1024 * 2;
	private final int memoryCacheSizePercentage = 5;

	private static WalletApplication instance;

	public static WalletApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any initialiser runs, so getInstance returns this object for code executed
		// later in onCreate.
		instance = this;
		if (debuggable) {
			Logger.init();
		}
		try {
			initPush();
			initImageLoader();
			ActiveAndroid.initialize(this, debuggable);
			UserUtils.init(this, BuildConfig.APPLICATION_ID);
			DialogHelper.initBuilder(this);
			UpdateManager.setAppContext(this);
			AnalyticsInitializer.init(this);
			ToastUtils.init(this);
			SharedPrefsCache.init(this);
			Router.init(this);
			initDefaultSettings();
		} catch (RuntimeException e) {
			Logger.error("LOG","WalletApplication RuntimeException." ,e);
		}
	}

	private void initPush() {
		JPushInterface.init(this);
		JPushInterface.setDebugMode(debuggable);
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheSize(imageCacheSize)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO)
				.memoryCacheSizePercentage(memoryCacheSizePercentage)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void initDefaultSettings() {
		SharedPrefsCache cache = SharedPrefsCache.getInstance();
		// The defaults are written only while pref_opened is not true. Storing pref_opened last
		// means later launches leave alone whatever switches the user changed.
		if(!cache.getBoolean("pref_opened")) {
			cache.put("SWITCH_MSG_OVERALL", true);
			cache.put("SWITCH_MSG_ACTIVITY", true);
			cache.put("SWITCH_MSG_ACTIVITY_RESULT", true);
			cache.put("SWITCH_MSG_ORDER", true);
			cache.put("SWITCH_MSG_PACKET", true);
			cache.put("SWITCH_MSG_FRIEND", true);
			cache.put("SWITCH_MSG_FROM_FRIEND", true);
			cache.put("SWITCH_MSG_GIFT", true);
			cache.put("pref_opened", true);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		com.umeng.analytics.MobclickAgent.onKillProcess(this);
	}
}
