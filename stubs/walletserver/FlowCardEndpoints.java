// Part of the stand-in for the wallet's API server: the pocket, flow-card, donate-link and ticket endpoints
// (api/PocketApi, api/ActivityApi.exchangeTicket).
package walletserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Flow cards a user holds are the maps in {@link State#flowCards} (card_id, customerId of the owner,
 * product fields, remain). Listing cards for sale takes them off the card into a launch; a purchase on
 * the market (a web page, {@link #buy}) is a trade that waits for payment; paying moves the coins and
 * gives the buyer a card; redeeming or gifting takes one off the card. Each list item carries the
 * CardProduct keys the app reads (snake_case) and the order-record keys (orderNo, prodName,
 * prodParValue, createTime) the ledger pages read.
 */
public final class FlowCardEndpoints {

	/** Cards listed for sale: launch_id, card_id, seller (customerId), launch_price, count, remain, status, refresh_time. */
	public static final List<Map<String, Object>> launches = new ArrayList<Map<String, Object>>();
	/** Market purchases: trade_id, launch_id, buyer, seller, count, price, status (1 closed, 2 unpaid, 3 paid), trade_time. */
	public static final List<Map<String, Object>> trades = new ArrayList<Map<String, Object>>();
	/** Cards given away: from (customerId), toMobile, card_id, prod_name, par_value, time. */
	public static final List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
	/** Ticket codes: ticketNo → creator, activityName, coin, used. */
	public static final Map<String, Map<String, Object>> tickets = new LinkedHashMap<String, Map<String, Object>>();

	/** Seconds an unpaid trade stays open (the page's "orderTimeout"). */
	public static final int ORDER_TIMEOUT = 1800;
	private static final int PAGE_SIZE = 10;
	private static int nextId = 1;

	private FlowCardEndpoints() {
	}

	public static void register() {
		WalletServer.on("pocket/index", FlowCardEndpoints::pocketIndex);
		WalletServer.on("pocket/flowcardList", FlowCardEndpoints::flowcardList);
		WalletServer.on("flowcard/exchange", FlowCardEndpoints::exchange);
		WalletServer.on("flowcard/sale", FlowCardEndpoints::sale);
		WalletServer.on("flowcard/mySaled", FlowCardEndpoints::mySaled);
		WalletServer.on("flowcard/putoff", FlowCardEndpoints::putoff);
		WalletServer.on("flowcard/refresh", FlowCardEndpoints::refresh);
		WalletServer.on("flowcard/myBuied", FlowCardEndpoints::myBuied);
		WalletServer.on("flowcard/pay", FlowCardEndpoints::pay);
		WalletServer.on("flowcard/donate", FlowCardEndpoints::donate);
		WalletServer.on("app/getDonateShortUrl", FlowCardEndpoints::donateShortUrl);
		WalletServer.on("ticket/exchange", FlowCardEndpoints::ticketExchange);
	}

	// ---- setting up the state (what other channels of the service do) ----

	/** Gives a user cards of one product, e.g. addCard(user, "移动500M流量卡", "示例商城", 500, 1, 3, 20). */
	public static Map<String, Object> addCard(State.User owner, String prodName, String mainName, int parValue,
			int carrierId, int remain, int minPrice) {
		State state = WalletServer.state();
		synchronized (state) {
			Map<String, Object> card = Json.obj("card_id", nextId++, "customerId", owner.customerId,
					"prod_id", 100 + parValue, "prod_name", prodName, "main_name", mainName,
					"main_logo", "img/card_logo.png", "valid_date", "2027-12-31", "scope", 1,
					"par_value", parValue, "carrier_id", carrierId, "remain", remain, "min_price", minPrice,
					"status", 0);
			state.flowCards.add(card);
			return card;
		}
	}

	/**
	 * A purchase on the market page: count cards of a launch, unpaid until flowcard/pay. The buyer and
	 * the seller each get an order "T<trade_id>" (orderType 8 bought card, 9 sold card) that
	 * order/detail answers.
	 */
	public static Map<String, Object> buy(State.User buyer, int launchId, int count) {
		State state = WalletServer.state();
		synchronized (state) {
			Map<String, Object> launch = find(launches, "launch_id", launchId);
			launch.put("remain", (Integer) launch.get("remain") - count);
			Map<String, Object> trade = Json.obj("trade_id", nextId++, "launch_id", launchId,
					"buyer", buyer.customerId, "seller", launch.get("seller"), "count", count,
					"price", launch.get("launch_price"), "status", 2, "trade_time", System.currentTimeMillis(),
					"card_id", nextId++);
			trades.add(trade);
			Map<String, Object> card = find(state.flowCards, "card_id", launch.get("card_id"));
			for (Object[] side : new Object[][] {{buyer.customerId, 8}, {launch.get("seller"), 9}}) {
				state.orders.add(Json.obj("orderNo", "T" + trade.get("trade_id"), "customerId", side[0],
						"orderType", side[1], "prodName", card.get("prod_name"), "prodParValue", card.get("par_value"),
						"coin", count * (Integer) launch.get("launch_price"), "status", 2, "customer", buyer.phone,
						"mobile", buyer.phone, "createTime", (Long) trade.get("trade_time") / 1000,
						"card_name", card.get("prod_name"), "card_info", Json.obj("valid_date", card.get("valid_date"),
								"area_id", 0, "scope", card.get("scope"), "main_logo", card.get("main_logo"))));
			}
			return trade;
		}
	}

	public static void addTicket(String ticketNo, String creator, String activityName, int coin) {
		synchronized (WalletServer.state()) {
			tickets.put(ticketNo, Json.obj("creator", creator, "activityName", activityName, "coin", coin,
					"used", false));
		}
	}

	// ---- endpoints ----

	private static Map<String, Object> pocketIndex(Call call) {
		State.User user = call.user;
		int held = 0;
		for (Map<String, Object> card : myCards(user)) {
			held += (Integer) card.get("remain");
		}
		int onSale = 0;
		for (Map<String, Object> launch : launches) {
			if (mine(launch, "seller", user) && (Integer) launch.get("status") == 0) {
				onSale += (Integer) launch.get("remain");
			}
		}
		int bought = 0;
		for (Map<String, Object> trade : trades) {
			if (mine(trade, "buyer", user)) {
				bought++;
			}
		}
		return WalletServer.okWithUser(Json.obj("flowCardCount", held, "launchCardCount", onSale,
				"tradeCardCount", bought, "shakeFlowCount", 0, "coin", user.coin), user);
	}

	private static Map<String, Object> flowcardList(Call call) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> card : myCards(call.user)) {
			items.add(new LinkedHashMap<String, Object>(card));
		}
		return WalletServer.ok(page(items, call));
	}

	/** Redeems one card of the pile to the user's own phone: an exchange order is recorded. */
	private static Map<String, Object> exchange(Call call) {
		Map<String, Object> card = myCard(call);
		if (card == null || (Integer) card.get("remain") < 1) {
			return WalletServer.fail(5001, "无流量卡");
		}
		card.put("remain", (Integer) card.get("remain") - 1);
		long now = System.currentTimeMillis();
		WalletServer.state().orders.add(Json.obj("orderNo", "E" + now + card.get("card_id"),
				"customerId", call.user.customerId, "orderType", 4, "prodName", card.get("prod_name"),
				"prodParValue", card.get("par_value"), "customer", call.user.phone, "mobile", call.user.phone,
				"status", 0, "createTime", now / 1000, "card_name", card.get("prod_name"),
				"card_info", Json.obj("valid_date", card.get("valid_date"), "area_id", 0, "scope", card.get("scope"),
						"main_logo", card.get("main_logo"))));
		return WalletServer.ok(Json.obj("cardId", card.get("card_id")));
	}

	private static Map<String, Object> sale(Call call) {
		Map<String, Object> card = myCard(call);
		if (card == null) {
			return WalletServer.fail(2001, "没有找到销售产品信息");
		}
		int count = number(call.param("count"));
		int price = number(call.param("price"));
		if (count < 1 || count > (Integer) card.get("remain")) {
			return WalletServer.fail(2002, "产品数量不够");
		}
		Map<String, Object> launch = list(call.user, card, price, count);
		return WalletServer.ok(Json.obj("launchId", launch.get("launch_id")));
	}

	/** Puts count cards of the pile on sale at a unit price. */
	public static Map<String, Object> list(State.User seller, Map<String, Object> card, int price, int count) {
		synchronized (WalletServer.state()) {
			card.put("remain", (Integer) card.get("remain") - count);
			Map<String, Object> launch = Json.obj("launch_id", nextId++, "card_id", card.get("card_id"),
					"seller", seller.customerId, "launch_price", price, "count", count, "remain", count,
					"status", 0, "refresh_time", System.currentTimeMillis());
			launches.add(launch);
			return launch;
		}
	}

	/** status 0: on sale; 2: bought and not yet paid; 3: sold; anything else (the ledger's sold tab): 2 and 3. */
	private static Map<String, Object> mySaled(Call call) {
		int status = call.param("status").isEmpty() ? -1 : number(call.param("status"));
		closeExpired();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> launch : launches) {
			if (mine(launch, "seller", call.user) && (Integer) launch.get("status") == 0
					&& (Integer) launch.get("remain") > 0 && status == 0) {
				Map<String, Object> item = product(find(WalletServer.state().flowCards, "card_id", launch.get("card_id")));
				item.putAll(launch);
				item.put("refresh_time", time((Long) launch.get("refresh_time")));
				item.put("orderNo", "L" + launch.get("launch_id"));
				item.put("createTime", launch.get("refresh_time"));
				items.add(item);
			}
		}
		for (Map<String, Object> trade : trades) {
			int tradeStatus = (Integer) trade.get("status");
			if (mine(trade, "seller", call.user) && tradeStatus != 1 && (status == tradeStatus || status == -1)) {
				items.add(tradeItem(trade, (Integer) trade.get("buyer")));
			}
		}
		return WalletServer.ok(page(items, call));
	}

	/** Takes a listing off sale: what is left of it goes back to the card. */
	private static Map<String, Object> putoff(Call call) {
		Map<String, Object> launch = myLaunch(call);
		if (launch == null) {
			return WalletServer.fail(2003, "没有这个交易信息");
		}
		launch.put("status", 1);
		Map<String, Object> card = find(WalletServer.state().flowCards, "card_id", launch.get("card_id"));
		card.put("remain", (Integer) card.get("remain") + (Integer) launch.get("remain"));
		launch.put("remain", 0);
		return WalletServer.ok(Json.obj());
	}

	/** Moves a listing to the top of the market again (the app offers it once a day). */
	private static Map<String, Object> refresh(Call call) {
		Map<String, Object> launch = myLaunch(call);
		if (launch == null) {
			return WalletServer.fail(2003, "没有这个交易信息");
		}
		launch.put("refresh_time", System.currentTimeMillis());
		return WalletServer.ok(Json.obj());
	}

	private static Map<String, Object> myBuied(Call call) {
		closeExpired();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> trade : trades) {
			if (mine(trade, "buyer", call.user)) {
				items.add(tradeItem(trade, (Integer) trade.get("seller")));
			}
		}
		Map<String, Object> page = page(items, call);
		page.put("orderTimeout", ORDER_TIMEOUT);
		return WalletServer.ok(page);
	}

	/** Pays an unpaid trade with coins: the seller gets them and the buyer a card of the product. */
	private static Map<String, Object> pay(Call call) {
		closeExpired();
		Map<String, Object> trade = find(trades, "trade_id", number(call.param("tradeId")));
		if (trade == null || !mine(trade, "buyer", call.user) || (Integer) trade.get("status") != 2) {
			return WalletServer.fail(2003, "没有这个交易信息");
		}
		State state = WalletServer.state();
		int count = (Integer) trade.get("count");
		int total = count * (Integer) trade.get("price");
		State.User buyer = call.user;
		if (buyer.coin < total) {
			return WalletServer.fail(3002, "没有足够的星币");
		}
		State.User seller = state.userById((Integer) trade.get("seller"));
		Map<String, Object> launch = find(launches, "launch_id", trade.get("launch_id"));
		Map<String, Object> product = product(find(state.flowCards, "card_id", launch.get("card_id")));
		String orderNo = "T" + trade.get("trade_id");
		state.journal(buyer, -total, "购买流量卡", 7, orderNo);
		state.journal(seller, total, "出售流量卡", 6, orderNo);
		trade.put("status", 3);
		orderStatus(orderNo, 3);
		Map<String, Object> card = new LinkedHashMap<String, Object>(product);
		card.put("card_id", trade.get("card_id"));
		card.put("customerId", buyer.customerId);
		card.put("remain", count);
		state.flowCards.add(card);
		return WalletServer.okWithUser(Json.obj("cardId", card.get("card_id")), buyer);
	}

	/** Gives one card of the pile to another phone; a registered user there gets it at once. */
	private static Map<String, Object> donate(Call call) {
		Map<String, Object> card = myCard(call);
		if (card == null || (Integer) card.get("remain") < 1) {
			return WalletServer.fail(5001, "无流量卡");
		}
		String toMobile = call.param("toMobile");
		card.put("remain", (Integer) card.get("remain") - 1);
		State state = WalletServer.state();
		gifts.add(Json.obj("from", call.user.customerId, "toMobile", toMobile, "card_id", card.get("card_id"),
				"prod_name", card.get("prod_name"), "par_value", card.get("par_value"),
				"time", System.currentTimeMillis()));
		State.User receiver = state.userByPhone(toMobile);
		if (receiver != null) {
			Map<String, Object> given = new LinkedHashMap<String, Object>(card);
			given.put("card_id", nextId++);
			given.put("customerId", receiver.customerId);
			given.put("remain", 1);
			state.flowCards.add(given);
		}
		return WalletServer.ok(Json.obj());
	}

	/** The link sent by SMS with a gift: the donate page for that phone and size. */
	private static Map<String, Object> donateShortUrl(Call call) {
		return WalletServer.ok(Json.obj("shortUrl", WalletServer.page("donate") + "?m=" + call.param("mobile")
				+ "&f=" + call.param("flow")));
	}

	/** A ticket code is worth coins once. */
	private static Map<String, Object> ticketExchange(Call call) {
		Map<String, Object> ticket = tickets.get(call.param("ticketNo").trim());
		if (ticket == null) {
			return WalletServer.fail(404, "券号不存在");
		}
		if ((Boolean) ticket.get("used")) {
			return WalletServer.fail(410, "该券已被兑换");
		}
		ticket.put("used", true);
		WalletServer.state().journal(call.user, (Integer) ticket.get("coin"), "兑换" + ticket.get("activityName"), 4, null);
		return WalletServer.okWithUser(Json.obj("ticket", Json.obj("creator", ticket.get("creator"),
				"activityName", ticket.get("activityName"), "coin", ticket.get("coin"))), call.user);
	}

	// ---- helpers ----

	private static List<Map<String, Object>> myCards(State.User user) {
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> card : WalletServer.state().flowCards) {
			if (mine(card, "customerId", user) && (Integer) card.get("remain") > 0) {
				cards.add(card);
			}
		}
		return cards;
	}

	private static Map<String, Object> myCard(Call call) {
		Map<String, Object> card = find(WalletServer.state().flowCards, "card_id", number(call.param("cardId")));
		return card != null && mine(card, "customerId", call.user) ? card : null;
	}

	private static Map<String, Object> myLaunch(Call call) {
		Map<String, Object> launch = find(launches, "launch_id", number(call.param("launchId")));
		return launch != null && mine(launch, "seller", call.user) && (Integer) launch.get("status") == 0
				? launch : null;
	}

	private static boolean mine(Map<String, Object> row, String key, State.User user) {
		return !user.isGuest() && Integer.valueOf(user.customerId).equals(row.get(key));
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> row : rows) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** The product fields of a card, without its owner and count. */
	private static Map<String, Object> product(Map<String, Object> card) {
		Map<String, Object> product = new LinkedHashMap<String, Object>(card);
		product.remove("customerId");
		product.remove("remain");
		product.put("prodName", card.get("prod_name"));
		product.put("prodParValue", card.get("par_value"));
		return product;
	}

	/** A trade as a row: the product, the other side's phone, count, unit price and status. */
	private static Map<String, Object> tradeItem(Map<String, Object> trade, int otherSide) {
		Map<String, Object> launch = find(launches, "launch_id", trade.get("launch_id"));
		Map<String, Object> item = product(find(WalletServer.state().flowCards, "card_id", launch.get("card_id")));
		State.User other = WalletServer.state().userById(otherSide);
		item.put("card_id", trade.get("card_id"));
		item.put("trade_id", trade.get("trade_id"));
		item.put("launch_id", trade.get("launch_id"));
		item.put("from_customer_id", otherSide);
		item.put("from_customer_mobile", other == null ? "" : other.phone);
		item.put("remain", trade.get("count"));
		item.put("count", trade.get("count"));
		item.put("launch_price", trade.get("price"));
		item.put("status", trade.get("status"));
		item.put("trade_time", time((Long) trade.get("trade_time")));
		item.put("orderNo", "T" + trade.get("trade_id"));
		item.put("createTime", trade.get("trade_time"));
		return item;
	}

	/** Unpaid trades past the timeout close, and their cards go back on sale. */
	private static void closeExpired() {
		long now = System.currentTimeMillis();
		for (Map<String, Object> trade : trades) {
			if ((Integer) trade.get("status") == 2 && now - (Long) trade.get("trade_time") > ORDER_TIMEOUT * 1000L) {
				trade.put("status", 1);
				orderStatus("T" + trade.get("trade_id"), 1);
				Map<String, Object> launch = find(launches, "launch_id", trade.get("launch_id"));
				launch.put("remain", (Integer) launch.get("remain") + (Integer) trade.get("count"));
			}
		}
	}

	/** Both sides' orders of a trade follow its status. */
	private static void orderStatus(String orderNo, int status) {
		for (Map<String, Object> order : WalletServer.state().orders) {
			if (orderNo.equals(order.get("orderNo"))) {
				order.put("status", status);
			}
		}
	}

	/** One page of rows (WalletServer.pageOf) with resDomain, the image host. */
	private static Map<String, Object> page(List<Map<String, Object>> rows, Call call) {
		Map<String, Object> page = WalletServer.pageOf(rows, call, PAGE_SIZE);
		page.put("resDomain", WalletServer.start() + "/");
		return page;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
