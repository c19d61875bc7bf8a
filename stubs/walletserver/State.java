// Part of the stand-in for the wallet's API server: the in-memory state its endpoints answer from.
package walletserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Users, the coins journal, orders, flow cards, invites, notifications and the home page's banners
 * and hot activities. Records other than users are ordered maps written out as JSON as they are.
 * Endpoints run one at a time under the state's lock (see WalletServer).
 */
public final class State {

	/** A registered user (phone set) or a guest (blank phone), identified by its token. */
	public static final class User {
		public final int customerId;
		public String phone = "";
		public String password = "";
		public String token;
		public String nickname = "";
		public String avatar = "";
		public int coin;
		public String area = "";
		public String carrier = "";
		public String inviteCode;

		User(int customerId, String token) {
			this.customerId = customerId;
			this.token = token;
			this.inviteCode = "I" + customerId;
		}

		public boolean isGuest() {
			return phone.isEmpty();
		}

		/** The "user" object the app reads (model.UserInfo, saved by BasePresenter.saveUserInfo). */
		public Map<String, Object> toJson() {
			return Json.obj("userId", customerId, "customerId", customerId, "token", token, "login", phone,
					"nickname", nickname, "avatar", avatar, "customer", phone, "area", area, "carrier", carrier,
					"inviteCode", inviteCode, "coin", coin);
		}
	}

	public final List<User> users = new ArrayList<User>();
	/**
	 * Coin changes: customerId, coin (signed amount), balance, title, time (ms); the coin ledger
	 * (LedgerEndpoints) also reads type (1 recharge, 2 exchange, 3 app download, 4 activity, 5 refund,
	 * 6 card sold, 7 card bought; 4 when absent) and orderNo (the order it belongs to, when any).
	 */
	public final List<Map<String, Object>> coinsJournal = new ArrayList<Map<String, Object>>();
	/**
	 * Orders, oldest first, as the ledgers and order/detail (LedgerEndpoints) read them: orderNo, customerId,
	 * orderType (0 coins for data, 3 buying coins, 4 redeeming a flow card, 6 money for data, 7 phone bill),
	 * prodName, prodParValue (MB; fen for a phone bill), coin, price (fen), payType (0 none, 1 Alipay,
	 * 2 WeChat), status, customer and mobile (the phone served), createTime (seconds); a redeem order also
	 * card_name and card_info (valid_date, area_id, scope, main_logo). order/detail answers the row as it is.
	 */
	public final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	/**
	 * Flow cards users hold (see FlowCardEndpoints, with its launches, trades and gifts). The flow-card
	 * ledger's bought and sold tabs are FlowCardEndpoints' flowcard/myBuied and mySaled; its gifted tab
	 * (LedgerEndpoints' flowcard/myDonate) reads FlowCardEndpoints.gifts; a tapped row's detail is
	 * order/detail, which finds the row's orderNo in orders.
	 */
	public final List<Map<String, Object>> flowCards = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> notifications = new ArrayList<Map<String, Object>>();
	/** Home banners and hot activities: img, url, name, desc, participant, category (1 = login needed). */
	public final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();

	/** The oldest client version (X-Wallet-Version) the server accepts; older clients get code 499. */
	public String minClientVersion = "1.0";

	private int nextCustomerId = 10001;

	State(String host) {
		banners.add(Json.obj("img", host + "/img/banner1.png", "url", host + "/page/banner1.html",
				"name", "新手任务", "category", 0));
		banners.add(Json.obj("img", host + "/img/banner2.png", "url", host + "/page/banner2.html",
				"name", "每日签到", "category", 1));
		activities.add(Json.obj("img", host + "/img/hot1.png", "url", host + "/page/hot1.html",
				"name", "分享赚星币", "desc", "", "participant", "1280", "category", 0));
		activities.add(Json.obj("img", host + "/img/hot2.png", "url", host + "/page/hot2.html",
				"name", "摇一摇抢流量", "desc", "", "participant", "356", "category", 1));
	}

	/** Whether a client of this version is older than minClientVersion (dotted numbers compared in turn). */
	public synchronized boolean isTooOld(String version) {
		String[] have = version.split("\\.");
		String[] need = minClientVersion.split("\\.");
		for (int i = 0; i < Math.max(have.length, need.length); i++) {
			int a = i < have.length ? Integer.parseInt(have[i]) : 0;
			int b = i < need.length ? Integer.parseInt(need[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	/** Registers a user with a fresh token; the nickname may be blank. */
	public synchronized User addUser(String phone, String password, String nickname, int coin) {
		int id = nextCustomerId++;
		User user = new User(id, "token-" + id);
		user.phone = phone;
		user.password = password;
		user.nickname = nickname;
		user.coin = coin;
		users.add(user);
		return user;
	}

	public synchronized User userByPhone(String phone) {
		for (User user : users) {
			if (!user.isGuest() && user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	/** The user (registered or guest) with this customerId, or null. */
	public synchronized User userById(int customerId) {
		for (User user : users) {
			if (user.customerId == customerId) {
				return user;
			}
		}
		return null;
	}

	/** Adds coin (taken off when negative) to the user's coins and records it in the coins journal. */
	public synchronized void journal(User user, int coin, String title, int type, String orderNo) {
		user.coin += coin;
		coinsJournal.add(Json.obj("customerId", user.customerId, "coin", coin, "balance", user.coin, "title", title,
				"time", System.currentTimeMillis(), "type", type, "orderNo", orderNo));
	}

	/**
	 * The user a request's token names. A token seen for the first time (the app's encrypted device
	 * info) becomes a new guest; no token at all is a guest that is not kept.
	 */
	public synchronized User userByToken(String token) {
		if (token == null || token.isEmpty()) {
			return new User(0, "");
		}
		for (User user : users) {
			if (token.equals(user.token)) {
				return user;
			}
		}
		User guest = new User(nextCustomerId++, token);
		users.add(guest);
		return guest;
	}
}
