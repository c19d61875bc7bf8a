// Stand-in for JPush's cn.jpush.android.api.JPushInterface, under the obfuscated name the code uses
// (cn.jpush.android.b.f; the library is not served): no push service, so the calls do nothing;
// the action and extra names are JPush's own, so JPushReceiver can read its broadcasts.
package cn.jpush.android.b;

import android.content.Context;

import java.util.Set;

public final class f {
	/** ACTION_REGISTRATION_ID */
	public static final String b = "cn.jpush.android.intent.REGISTRATION";
	/** EXTRA_REGISTRATION_ID */
	public static final String m_2 = "cn.jpush.android.REGISTRATION_ID";
	/** ACTION_MESSAGE_RECEIVED */
	public static final String f_3 = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** EXTRA_MESSAGE */
	public static final String u = "cn.jpush.android.MESSAGE";
	/** ACTION_NOTIFICATION_RECEIVED */
	public static final String g = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	/** EXTRA_ALERT */
	public static final String x = "cn.jpush.android.ALERT";
	/** ACTION_NOTIFICATION_OPENED */
	public static final String h_3 = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private f() {
	}

	/** init(Context) */
	public static void a(Context context) {
	}

	/** setDebugMode(boolean) */
	public static void a(boolean debug) {
	}

	/** onResume(Context) */
	public static void h(Context context) {
	}

	/** onPause(Context) */
	public static void i(Context context) {
	}

	/** setAliasAndTags(Context, String, Set) */
	public static void a(Context context, String alias, Set<String> tags) {
	}

	/** setAliasAndTags(Context, String, Set, TagAliasCallback); with no push service no result comes. */
	public static void a(Context context, String alias, Set<String> tags, h callback) {
	}
}
