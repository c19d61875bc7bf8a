// Part of the stand-in for the wallet's API server: the earning endpoints (activity lists and their
// triggers, red packets, share-channel rewards).
package walletserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * activity/index lists the earning activities (apps to install, tasks, activities, quizzes) a page at
 * a time; the app sends only the page, so every list gets the same activities. activity/trigger
 * reports that the caller took part: the activity's reward goes onto the caller's coins, its remainder
 * drops by one and its participant count rises. packet/index lists the caller's red packets;
 * shareChannel/share records the caller's share of a coupon channel.
 */
public final class EarnEndpoints {

	public static final int ACTIVITY_PAGE_SIZE = 4;
	public static final int PACKET_PAGE_SIZE = 10;

	/**
	 * Earning activities: id, type (1 app, 2 task, 3 activity, 4 quiz), name, img, imgW, imgH, url, remain, participant,
	 * minCoin, maxCoin, appPackage, desc, extra ("download" for an app, whose url is its APK).
	 */
	public static final List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();
	/** Red packets: customerId, coin, remain, desc, createTime (seconds), url, shareTitle, shareText, shareImage. */
	public static final List<Map<String, Object>> packets = new ArrayList<Map<String, Object>>();
	/** Share-channel claims: customerId, scId, sccId. */
	public static final List<Map<String, Object>> shareClaims = new ArrayList<Map<String, Object>>();
	/** "customerId:activityId" of each activity a user has completed. */
	private static final Set<String> completed = new HashSet<String>();

	private static int nextActivityId = 101;
	private static int nextSccId = 1;

	private EarnEndpoints() {
	}

	static void register() {
		WalletServer.on("activity/index", EarnEndpoints::activityIndex);
		WalletServer.on("activity/trigger", EarnEndpoints::activityTrigger);
		WalletServer.on("packet/index", EarnEndpoints::packetIndex);
		WalletServer.on("shareChannel/share", EarnEndpoints::shareChannel);
	}

	/** The activities every server starts with, added on the first earning call (once the host is known). */
	private static boolean seeded;

	private static void seed() {
		if (seeded) {
			return;
		}
		seeded = true;
		String host = WalletServer.start();
		addActivity(1, "星星消消乐", host + "/download/com.example.xiaoxiaole.apk", 50, 10, 30, "com.example.xiaoxiaole", "安装并打开即可获得星币");
		addActivity(1, "天天记账", host + "/download/com.example.jizhang.apk", 80, 20, 20, "com.example.jizhang", "");
		addActivity(2, "关注公众号赚星币", host + "/page/task_follow.html", 200, 5, 5, "", "");
		addActivity(3, "分享赚星币", host + "/page/activity_share.html", 1000, 10, 50, "", "");
		addActivity(3, "签到领星币", host + "/page/activity_signin.html", 500, 2, 2, "", "");
		addActivity(4, "流量知识问答", host + "/page/quiz_flow.html", 300, 5, 15, "", "");
	}

	/** Adds an earning activity and returns it (its "id" names it in activity/trigger). */
	public static Map<String, Object> addActivity(int type, String name, String url, int remain, int minCoin, int maxCoin,
			String appPackage, String desc) {
		synchronized (WalletServer.state()) {
			seed();
			Map<String, Object> activity = Json.obj("id", nextActivityId++, "type", type, "name", name,
					"img", WalletServer.start() + "/img/activity" + nextActivityId + ".png", "imgW", 640, "imgH", 240,
					"url", url, "remain", remain, "participant", 0, "minCoin", minCoin, "maxCoin", maxCoin,
					"appPackage", appPackage, "desc", desc, "extra", type == 1 ? "download" : "");
			activities.add(activity);
			return activity;
		}
	}

	/** The earning activities, the ones every server starts with first. */
	public static List<Map<String, Object>> activities() {
		synchronized (WalletServer.state()) {
			seed();
			return activities;
		}
	}

	/** Gives a user a red packet and returns it. */
	public static Map<String, Object> addPacket(State.User user, int coin, int remain, String desc, String shareTitle,
			String shareText) {
		synchronized (WalletServer.state()) {
			Map<String, Object> packet = Json.obj("customerId", user.customerId, "coin", coin, "remain", remain,
					"desc", desc, "createTime", System.currentTimeMillis() / 1000,
					"url", WalletServer.page("packet" + (packets.size() + 1)), "shareTitle", shareTitle,
					"shareText", shareText, "shareImage", WalletServer.start() + "/img/packet.png");
			packets.add(packet);
			return packet;
		}
	}

	/** Whether the user has completed the activity (reported through activity/trigger). */
	public static boolean hasCompleted(State.User user, int activityId) {
		synchronized (WalletServer.state()) {
			return completed.contains(user.customerId + ":" + activityId);
		}
	}

	/** ActivityApi.getActivityList → EarnFlowPresenter (model.response.EarnFlowPage). */
	private static Map<String, Object> activityIndex(Call call) {
		seed();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> activity : activities) {
			Map<String, Object> item = new HashMap<String, Object>(activity);
			item.put("completeRate", completed.contains(call.user.customerId + ":" + activity.get("id")) ? 100 : 0);
			all.add(item);
		}
		return WalletServer.okWithCaller(call, WalletServer.pageOf(all, call, ACTIVITY_PAGE_SIZE));
	}

	/** ActivityApi.joinActivity (activityId, optional eventType and eventId) → EarnFlowPresenter what 2. */
	private static Map<String, Object> activityTrigger(Call call) {
		seed();
		Map<String, Object> activity = null;
		for (Map<String, Object> candidate : activities) {
			if (String.valueOf(candidate.get("id")).equals(call.param("activityId"))) {
				activity = candidate;
			}
		}
		if (activity == null) {
			return WalletServer.fail(404, "活动不存在");
		}
		String key = call.user.customerId + ":" + activity.get("id");
		if ((Integer) activity.get("remain") <= 0 || completed.contains(key)) {
			return WalletServer.fail(410, "活动已结束");
		}
		int coin = (Integer) activity.get("maxCoin");
		completed.add(key);
		activity.put("remain", (Integer) activity.get("remain") - 1);
		activity.put("participant", (Integer) activity.get("participant") + 1);
		WalletServer.state().journal(call.user, coin, (String) activity.get("name"),
				(Integer) activity.get("type") == 1 ? 3 : 4, null);
		return WalletServer.okWithCaller(call, Json.obj("activityId", activity.get("id"), "coin", coin));
	}

	/** PacketApi.loadPacketList → PacketListPresenter (model.RecordPage of ShareReward). */
	private static Map<String, Object> packetIndex(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> packet : packets) {
			if (packet.get("customerId").equals(call.user.customerId)) {
				mine.add(0, packet);
			}
		}
		return WalletServer.okWithCaller(call, WalletServer.pageOf(mine, call, PACKET_PAGE_SIZE));
	}

	/** ActivityApi.joinShareChannel (scId) → EarnFlowPresenter what 6 with arg1 = sccId. */
	private static Map<String, Object> shareChannel(Call call) {
		String scId = call.param("scId");
		if (scId.isEmpty()) {
			return WalletServer.fail(404, "分享渠道不存在");
		}
		for (Map<String, Object> claim : shareClaims) {
			if (claim.get("customerId").equals(call.user.customerId) && claim.get("scId").equals(scId)) {
				return WalletServer.okWithCaller(call, Json.obj("sccId", claim.get("sccId")));
			}
		}
		Map<String, Object> claim = Json.obj("customerId", call.user.customerId, "scId", scId, "sccId", nextSccId++);
		shareClaims.add(claim);
		return WalletServer.okWithCaller(call, Json.obj("sccId", claim.get("sccId")));
	}
}
