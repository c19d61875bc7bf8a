// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the library is not served): no push
// service, so the calls do nothing; the action and extra names are JPush's own, so JPushReceiver
// can read its broadcasts.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public final class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private JPushInterface() {
	}

	/**
	 * No push service starts here, unlike JPush's init, so no registration id, message or
	 * notification broadcast ever arrives.
	 */
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	/** With no push service no result comes. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
	}
}
