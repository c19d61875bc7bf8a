// Part of the stand-in for the wallet's API server: invites (master and apprentices), feedback, the
// phone-number lookup and the gift bag, answered from the in-memory state.
package walletserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Invite records live in {@link State#invites}: master (customerId), apprentice (customerId) and coin,
 * the coins the master has earned from that apprentice. Feedback and opened gift bags are kept here.
 */
public final class SocialEndpoints {

	/** The reward share a master gets of an apprentice's income, in per cent. */
	static final int INVITE_PERCENT = 10;
	/** Apprentices on one page of user/inviteList. */
	static final int PAGE_SIZE = 10;
	/** Coins in a gift bag, which each user may open once. */
	static final int GIFT_BAG_COINS = 50;

	/** Sent feedback: customerId, message, time (ms). */
	public static final List<Map<String, Object>> FEEDBACK = new ArrayList<Map<String, Object>>();
	private static final List<Integer> GIFT_BAG_OPENED = new ArrayList<Integer>();

	private SocialEndpoints() {
	}

	static void register() {
		WalletServer.on("user/inviteInfo", SocialEndpoints::inviteInfo);
		WalletServer.on("user/inviteList", SocialEndpoints::inviteList);
		WalletServer.on("user/completeInvite", SocialEndpoints::completeInvite);
		WalletServer.on("app/feedback", SocialEndpoints::feedback);
		WalletServer.on("app/getMobileInfo", SocialEndpoints::mobileInfo);
		WalletServer.on("activity/giftBag", SocialEndpoints::giftBag);
	}

	/**
	 * InviteApi.getInviteInfo → InvitePresenter TYPE_INFO: apprentices, coins from them, the filled code, and what
	 * the invite screen shares (the invite page on the web host, with the caller's code in the text).
	 */
	private static Map<String, Object> inviteInfo(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		int count = 0;
		int coin = 0;
		for (Map<String, Object> invite : WalletServer.state().invites) {
			if (invite.get("master").equals(call.user.customerId)) {
				count++;
				coin += (Integer) invite.get("coin");
			}
		}
		State.User master = masterOf(call.user);
		return WalletServer.ok(Json.obj("userCount", count, "coin", coin,
				"master", master == null ? "" : master.inviteCode, "inviteCode", call.user.inviteCode,
				"percent", INVITE_PERCENT, "shareTitle", "邀请好友赚流量",
				"shareText", "注册后请输入邀请码" + call.user.inviteCode + "，50M流量免费拿。",
				"shareImage", WalletServer.start() + "/img/invite.png", "url", WalletServer.page("invite")));
	}

	/** InviteApi.getInviteList → model.ItemPage of model.UserInfo, newest apprentice first. */
	private static Map<String, Object> inviteList(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> invite : WalletServer.state().invites) {
			if (invite.get("master").equals(call.user.customerId)) {
				mine.add(0, invite);
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> invite : mine) {
			Map<String, Object> item = WalletServer.state().userById((Integer) invite.get("apprentice")).toJson();
			item.remove("token");
			item.put("coin", invite.get("coin"));
			items.add(item);
		}
		return WalletServer.ok(WalletServer.pageOf(items, call, PAGE_SIZE));
	}

	/**
	 * InviteApi.completeInvite: the caller becomes the apprentice of the code's owner, once. An unknown
	 * code or a second master is refused with code 4 and a reason; the caller's own code, or that of one
	 * of the caller's apprentices, with 405.
	 */
	private static Map<String, Object> completeInvite(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		String code = call.param("inviteCode").trim();
		State.User master = null;
		for (State.User user : WalletServer.state().users) {
			if (!user.isGuest() && user.inviteCode.equalsIgnoreCase(code)) {
				master = user;
			}
		}
		if (master == null) {
			return WalletServer.fail(4, "邀请码不存在");
		}
		if (master == call.user || masterOf(master) == call.user) {
			return WalletServer.fail(405, "该邀请码不可用");
		}
		if (masterOf(call.user) != null) {
			return WalletServer.fail(4, "您已经拜过师了");
		}
		WalletServer.state().invites.add(Json.obj("master", master.customerId, "apprentice", call.user.customerId,
				"coin", 0, "time", System.currentTimeMillis()));
		return WalletServer.okWithUser(Json.obj("master", master.inviteCode), call.user);
	}

	/** MiscApi.sendFeedback: a registered user's message is kept. */
	private static Map<String, Object> feedback(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		String message = call.param("message");
		if (message.trim().isEmpty()) {
			return WalletServer.fail(4, "反馈内容不能为空");
		}
		FEEDBACK.add(Json.obj("customerId", call.user.customerId, "message", message,
				"time", System.currentTimeMillis()));
		return WalletServer.ok(Json.obj("id", FEEDBACK.size()));
	}

	/** MiscApi.getMobileInfo → model.CarrierArea of the registered user with that phone number. */
	private static Map<String, Object> mobileInfo(Call call) {
		State.User owner = WalletServer.state().userByPhone(call.param("mobile"));
		if (owner == null) {
			return WalletServer.fail(404, "未找到该号码");
		}
		return WalletServer.ok(Json.obj("mobileInfo", Json.obj("customer", owner.phone,
				"carrierName", owner.carrier, "areaName", owner.area)));
	}

	/** Whether the user has a gift bag not yet opened: every registered user has one, until it is opened. */
	static boolean hasGiftBag(State.User user) {
		return !user.isGuest() && !GIFT_BAG_OPENED.contains(user.customerId);
	}

	/** ActivityApi.joinGitBag → EarnFlowPresenter what 5: the bag's coins go to the caller, once. */
	private static Map<String, Object> giftBag(Call call) {
		if (call.user.isGuest()) {
			return WalletServer.fail(401, "请先登录");
		}
		if (!hasGiftBag(call.user)) {
			return WalletServer.fail(410, "礼包已领取");
		}
		GIFT_BAG_OPENED.add(call.user.customerId);
		WalletServer.state().journal(call.user, GIFT_BAG_COINS, "新手礼包", 4, null);
		return WalletServer.okWithUser(Json.obj("coin", GIFT_BAG_COINS), call.user);
	}

	private static State.User masterOf(State.User apprentice) {
		for (Map<String, Object> invite : WalletServer.state().invites) {
			if (invite.get("apprentice").equals(apprentice.customerId)) {
				return WalletServer.state().userById((Integer) invite.get("master"));
			}
		}
		return null;
	}
}
