// Part of the stand-in for the wallet's API server: the product lists, the exchange, purchase and
// recharge orders and the coin gift (api/ProductApi, api/OrderCreateApi create calls, api/UserApi.giftCoin).
package walletserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three catalogues: data bought with coins (product/index; the prodType 3 item is the custom coin
 * top-up the coin dialog orders its missing coins with), data bought with money (product/rmb, prices
 * in fen) and coin packages (product/rechargeProds; prodParValue is the price in fen, coin the coins,
 * appPrice the coins with the package bonus, activityCoin the first-recharge bonus; the prodType 3
 * item is the custom amount, appPrice coins per yuan, 1 coin = 1 fen). An exchange takes the coins
 * off the balance, records a journal row and an order; a short balance answers 413. Orders paid with
 * money (createRMBOrder, createRecharge) are recorded unpaid (status 0): the payment services answer
 * unpaid, so they stay so.
 */
public final class ExchangeEndpoints {

	/** Coin-priced data: appPrice in coins, prodOfficialPrice in fen, prodParValue in MB. */
	public static final List<Map<String, Object>> COIN_PRODUCTS = new ArrayList<Map<String, Object>>();
	/** Money-priced data for any number: appPrice and prodOfficialPrice in fen, donate the gift in MB. */
	static final List<Map<String, Object>> RMB_PRODUCTS = new ArrayList<Map<String, Object>>();
	/** Coin packages. */
	static final List<Map<String, Object>> RECHARGE_PRODUCTS = new ArrayList<Map<String, Object>>();
	/**
	 * What product/index answers one customer (by customerId) over the coin catalogue: its own
	 * "products", share bindings by prodId ("customerShareChannel": prod_id, sc_id, donate), share
	 * coupons by scId ("shareDonateProd": sc_id, channel_title, customer_id, order_no).
	 */
	public static final Map<Integer, Map<String, Object>> coinExtras = new HashMap<Integer, Map<String, Object>>();

	static {
		COIN_PRODUCTS.add(Json.obj("prodId", "101", "prodName", "全国100M流量包", "prodDesc", "全国100M",
				"prodType", 1, "prodParValue", 100, "appPrice", 1000, "prodOfficialPrice", 1000, "prodScope", 1,
				"prodValidDate", "当月", "recommend", 1, "coin", 1000, "sales", 120, "prodStatus", 1));
		COIN_PRODUCTS.add(Json.obj("prodId", "102", "prodName", "全国300M流量包", "prodDesc", "全国300M",
				"prodType", 1, "prodParValue", 300, "appPrice", 2000, "prodOfficialPrice", 2000, "prodScope", 1,
				"prodValidDate", "当月", "recommend", 0, "coin", 2000, "sales", 80, "prodStatus", 1));
		COIN_PRODUCTS.add(Json.obj("prodId", "103", "prodName", "省内1G流量包", "prodDesc", "省内1G",
				"prodType", 1, "prodParValue", 1000, "appPrice", 3000, "prodOfficialPrice", 3000, "prodScope", 0,
				"prodValidDate", "当月", "recommend", 2, "coin", 3000, "sales", 0, "prodStatus", 1));
		COIN_PRODUCTS.add(Json.obj("prodId", "100", "prodName", "星币充值", "prodDesc", "星币充值",
				"prodType", 3, "prodParValue", 0, "appPrice", 100, "prodOfficialPrice", 0, "prodScope", 1,
				"prodValidDate", "", "recommend", 0, "coin", 0, "sales", 0, "prodStatus", 1));

		RMB_PRODUCTS.add(Json.obj("prodId", "201", "prodName", "100M流量直充", "prodParValue", 100,
				"prodOfficialPrice", 1000, "appPrice", 950, "donate", 0, "prodScope", 0, "prodValidDate", "当月"));
		RMB_PRODUCTS.add(Json.obj("prodId", "202", "prodName", "500M流量直充", "prodParValue", 500,
				"prodOfficialPrice", 3000, "appPrice", 2850, "donate", 50, "prodScope", 1, "prodValidDate", "当月"));
		RMB_PRODUCTS.add(Json.obj("prodId", "203", "prodName", "1G流量直充", "prodParValue", 1000,
				"prodOfficialPrice", 5000, "appPrice", 4800, "donate", 0, "prodScope", 1, "prodValidDate", "当月"));

		RECHARGE_PRODUCTS.add(Json.obj("prodId", "301", "prodName", "10元套餐", "prodType", 2,
				"prodParValue", 1000, "coin", 1000, "appPrice", 1100, "prodOfficialPrice", 1000,
				"activityCoin", 100, "recommend", 1, "prodStatus", 1));
		RECHARGE_PRODUCTS.add(Json.obj("prodId", "302", "prodName", "50元套餐", "prodType", 2,
				"prodParValue", 5000, "coin", 5000, "appPrice", 5800, "prodOfficialPrice", 5000,
				"activityCoin", 500, "recommend", 0, "prodStatus", 1));
		RECHARGE_PRODUCTS.add(Json.obj("prodId", "300", "prodName", "自定义金额", "prodType", 3,
				"prodParValue", 0, "coin", 0, "appPrice", 100, "prodOfficialPrice", 0,
				"activityCoin", 0, "recommend", 0, "prodStatus", 1));
	}

	private static long nextOrder = 1;

	private ExchangeEndpoints() {
	}

	public static void register() {
		WalletServer.on("product/index", ExchangeEndpoints::productIndex);
		WalletServer.on("product/rmb", ExchangeEndpoints::productRmb);
		WalletServer.on("product/detail", ExchangeEndpoints::productDetail);
		WalletServer.on("product/rechargeProds", ExchangeEndpoints::rechargeProducts);
		WalletServer.on("order/create", ExchangeEndpoints::orderCreate);
		WalletServer.on("order/createRMBOrder", ExchangeEndpoints::orderCreateRmb);
		WalletServer.on("order/createRecharge", ExchangeEndpoints::orderCreateRecharge);
		WalletServer.on("gift/send", ExchangeEndpoints::giftSend);
	}

	/** The carrier index of a mainland mobile number (Product.CARRIER_NAMES: 1 移动, 2 电信, 3 联通), 0 unknown. */
	static int carrier(String phone) {
		if (phone.matches("1(3[4-9]|4[7]|5[0-27-9]|7[8]|8[23478])\\d{8}")) {
			return 1;
		}
		if (phone.matches("1(33|49|53|7[37]|8[019])\\d{8}")) {
			return 2;
		}
		if (phone.matches("1(3[0-2]|45|5[56]|7[56]|8[56])\\d{8}")) {
			return 3;
		}
		return 0;
	}

	/** The area and carrier indexes the product lists answer for a number; area 0 when the number is unknown. */
	private static Map<String, Object> numberInfo(String phone) {
		int carrier = carrier(phone);
		return Json.obj("area", carrier == 0 ? 0 : 2, "carrier", carrier);
	}

	private static Map<String, Object> find(List<Map<String, Object>> products, String prodId) {
		for (Map<String, Object> product : products) {
			if (product.get("prodId").equals(prodId)) {
				return product;
			}
		}
		return null;
	}

	private static int number(Object value) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** ProductApi.loadProductList: the coin catalogue (payment=true, buying outright, leaves out the top-up item). */
	private static Map<String, Object> productIndex(Call call) {
		boolean payment = call.param("payment").equals("true");
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> product : COIN_PRODUCTS) {
			if (!payment || number(product.get("prodType")) != 3) {
				products.add(product);
			}
		}
		Map<String, Object> answer = Json.obj("products", products, "user", numberInfo(call.param("customer")), "msg", "");
		if (coinExtras.containsKey(call.user.customerId)) {
			answer.putAll(coinExtras.get(call.user.customerId));
		}
		return WalletServer.okWithCaller(call, answer);
	}

	/** ProductApi.loadRmbProductList: the money catalogue for the number, none for a number no carrier has. */
	private static Map<String, Object> productRmb(Call call) {
		Map<String, Object> info = numberInfo(call.param("customer"));
		boolean known = number(info.get("carrier")) != 0;
		return WalletServer.okWithCaller(call, Json.obj("products", known ? RMB_PRODUCTS : new ArrayList<Object>(), "user", info,
				"msg", known ? "" : "该号码暂无可充值产品"));
	}

	/** ProductApi.loadProductInfo: one product of the coin catalogue. */
	private static Map<String, Object> productDetail(Call call) {
		Map<String, Object> product = find(COIN_PRODUCTS, call.param("id"));
		if (product == null) {
			return WalletServer.fail(404, "商品不存在");
		}
		return WalletServer.okWithCaller(call, product);
	}

	/** ProductApi.loadRechargeProducts: the coin packages; isFirst until the caller has a paid recharge. */
	private static Map<String, Object> rechargeProducts(Call call) {
		boolean first = true;
		for (Map<String, Object> order : WalletServer.state().orders) {
			if (number(order.get("customerId")) == call.user.customerId && number(order.get("orderType")) == 3
					&& number(order.get("status")) == 4) {
				first = false;
			}
		}
		return WalletServer.okWithCaller(call, Json.obj("products", RECHARGE_PRODUCTS, "isFirst", first, "msg", ""));
	}

	private static Map<String, Object> order(Call call, int orderType, Map<String, Object> product, String customer,
			int status) {
		long now = System.currentTimeMillis();
		Map<String, Object> order = Json.obj("orderNo", "X" + now + (nextOrder++), "customerId", call.user.customerId,
				"orderType", orderType, "prodId", product.get("prodId"), "prodType", product.get("prodType"), "prodName", product.get("prodName"),
				"prodDesc", product.get("prodDesc"), "prodParValue", product.get("prodParValue"),
				"prodOfficialPrice", product.get("prodOfficialPrice"), "appPrice", product.get("appPrice"),
				"prodScope", product.get("prodScope"), "customer", customer, "mobile", call.user.phone,
				"status", status, "statusMessage", "", "payment", orderType != 0, "createTime", now / 1000);
		WalletServer.state().orders.add(order);
		return order;
	}

	/**
	 * OrderCreateApi.createOrder: data for a number paid with the caller's coins; with payment=true the
	 * data comes as a flow card in the caller's pocket.
	 */
	private static Map<String, Object> orderCreate(Call call) {
		Map<String, Object> product = find(COIN_PRODUCTS, call.param("prodId"));
		if (product == null || number(product.get("prodType")) == 3) {
			return WalletServer.fail(404, "商品不存在");
		}
		String customer = call.param("customer");
		if (!customer.matches("1\\d{10}")) {
			return WalletServer.fail(412, "手机号码错误");
		}
		int price = number(product.get("appPrice"));
		if (call.user.coin < price) {
			return WalletServer.fail(413, "星币不足");
		}
		Map<String, Object> order = order(call, 0, product, customer, 1);
		order.put("coin", price);
		WalletServer.state().journal(call.user, -price, "兑换" + product.get("prodName"), 2, (String) order.get("orderNo"));
		if (call.param("payment").equals("true")) {
			FlowCardEndpoints.addCard(call.user, (String) product.get("prodName"), "星币商城",
					number(product.get("prodParValue")), carrier(customer), 1, 0);
		}
		return WalletServer.okWithCaller(call, order);
	}

	/** OrderCreateApi.createRmbOrder: data for any number, paid with money; recorded unpaid. */
	private static Map<String, Object> orderCreateRmb(Call call) {
		Map<String, Object> product = find(RMB_PRODUCTS, call.param("prodId"));
		if (product == null) {
			return WalletServer.fail(404, "商品不存在");
		}
		String customer = call.param("customer");
		if (carrier(customer) == 0) {
			return WalletServer.fail(412, "手机号码错误");
		}
		Map<String, Object> order = order(call, 6, product, customer, 0);
		order.put("price", product.get("appPrice"));
		return WalletServer.okWithCaller(call, order);
	}

	/**
	 * OrderCreateApi.createChargeOrder: coins bought with money; prodParValue is the amount to pay in fen.
	 * A package costs its price; the custom product (or an id no package has) costs the coins asked.
	 */
	private static Map<String, Object> orderCreateRecharge(Call call) {
		Map<String, Object> product = find(RECHARGE_PRODUCTS, call.param("prodId"));
		int coin = number(call.param("coin"));
		Map<String, Object> order;
		if (product != null && number(product.get("prodType")) == 2) {
			order = order(call, 3, product, call.user.phone, 0);
			order.put("coin", product.get("appPrice"));
			order.put("price", product.get("prodParValue"));
		} else {
			if (coin <= 0) {
				return WalletServer.fail(410, "充值金额错误");
			}
			order = order(call, 3, Json.obj("prodType", 3, "prodName", coin + "星币", "prodDesc", "",
					"prodParValue", coin, "prodOfficialPrice", coin, "appPrice", coin, "prodScope", 0),
					call.user.phone, 0);
			order.put("coin", coin);
			order.put("price", coin);
		}
		return WalletServer.okWithCaller(call, order);
	}

	/** UserApi.giftCoin: coins from the caller to another registered user. */
	private static Map<String, Object> giftSend(Call call) {
		String target = call.param("targetCustomer");
		int coin = number(call.param("coin"));
		State.User receiver = WalletServer.state().userByPhone(target);
		if (receiver == null) {
			return WalletServer.fail(404, "用户不存在");
		}
		if (receiver == call.user || coin <= 0) {
			return WalletServer.fail(412, "赠送号码无效");
		}
		if (call.user.coin < coin) {
			return WalletServer.fail(413, "星币不足");
		}
		WalletServer.state().journal(call.user, -coin, "赠送给" + target, 4, null);
		WalletServer.state().journal(receiver, coin, "来自" + call.user.phone + "的赠送", 4, null);
		return WalletServer.okWithCaller(call, Json.obj("coin", call.user.coin, "targetCustomer", target));
	}
}
