// Part of the stand-in for the wallet's API server: usage statistics and the calls the in-app web pages
// make through the RequestPlugin bridge, answered from the in-memory state.
package walletserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploaded statistics rows are kept in {@link #RECORDS}; the sign-in page (page("signin")) signs the
 * user in for the day through {@code activity/signin}, once a day, for {@link #SIGNIN_COINS} coins.
 */
public final class WebEndpoints {

	/** Coins a daily sign-in earns. */
	static final int SIGNIN_COINS = 10;

	/** Coins for joining the share activity, once per user. */
	static final int SHARE_COINS = 20;

	/** Uploaded statistics rows: market, deviceUUID, key, params, customerId, action, event, count. */
	public static final List<Map<String, Object>> RECORDS = new ArrayList<Map<String, Object>>();
	/** The day each customer last signed in. */
	private static final Map<Integer, LocalDate> SIGNED_IN = new HashMap<Integer, LocalDate>();
	/** Customers who have joined the share activity. */
	private static final List<Integer> SHARED = new ArrayList<Integer>();

	private WebEndpoints() {
	}

	static void register() {
		WalletServer.on("record/log", WebEndpoints::recordLog);
		WalletServer.on("activity/signin", WebEndpoints::signin);
		WalletServer.on("activity/shareTrigger", WebEndpoints::shareTrigger);
	}

	/**
	 * What a page adds to its body: the sign-in page's button signs in through the RequestPlugin bridge
	 * (cordova.exec, added by the app's web view) and shows the answer through GerneralPlugin's toast.
	 */
	static String pageScript(String page) {
		if (!page.equals("signin")) {
			return "";
		}
		return "<button id=\"signin\">签到</button><script>"
				+ "document.addEventListener('deviceready',function(){"
				+ "document.getElementById('signin').onclick=function(){"
				+ "var say=function(msg){cordova.exec(null,null,'GerneralPlugin','toast',[msg]);};"
				+ "cordova.exec(function(r){say('签到成功，获得星币'+r.data.coin);"
				+ "cordova.exec(null,null,'GerneralPlugin','accountChange',[r.data.coin]);},"
				+ "function(e){say(e.msg);},'RequestPlugin','request',"
				+ "[location.origin+'/api/activity/signin','post','{}']);};});</script>";
	}

	/** StatisticsApi.logStatistics: one row per call; the reply tells how many rows the server holds. */
	private static Map<String, Object> recordLog(Call call) {
		int count = Integer.parseInt(call.param("count"));
		RECORDS.add(Json.obj("market", call.param("market"), "deviceUUID", call.param("deviceUUID"),
				"key", call.param("key"), "params", call.param("params"), "customerId", call.param("customerId"),
				"action", call.param("action"), "event", call.param("event"), "count", count));
		return WalletServer.ok(Json.obj("total", RECORDS.size()));
	}

	/** The sign-in page's request: coins once a day, with the user's new balance. */
	private static Map<String, Object> signin(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		LocalDate today = LocalDate.now();
		if (today.equals(SIGNED_IN.get(call.user.customerId))) {
			return WalletServer.fail(405, "今天已经签到过了");
		}
		SIGNED_IN.put(call.user.customerId, today);
		WalletServer.state().journal(call.user, SIGNIN_COINS, "每日签到", 4, null);
		return WalletServer.okWithUser(Json.obj("coin", SIGNIN_COINS, "balance", call.user.coin), call.user);
	}

	/** EarnFlowPresenter.joinShare after a page's share (SharePlugin) or the home share: coins once per user. */
	private static Map<String, Object> shareTrigger(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		if (SHARED.contains(call.user.customerId)) {
			return WalletServer.fail(405, "已参与过分享活动");
		}
		SHARED.add(call.user.customerId);
		WalletServer.state().journal(call.user, SHARE_COINS, "分享活动", 4, null);
		return WalletServer.okWithUser(Json.obj("coin", SHARE_COINS), call.user);
	}
}
