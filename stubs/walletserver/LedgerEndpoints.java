// Part of the stand-in for the wallet's API server: the ledgers (coin journal, order and flow-card
// histories) and the order detail, answered from the state's journal, orders and flow cards.
package walletserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every list answers one page, newest first, as {currentPage, pages, items}; a list with no rows is
 * page 1 of 1. Only the caller's own rows are listed.
 */
final class LedgerEndpoints {

	/** Rows per page of every ledger list. */
	static final int PAGE_SIZE = 10;

	private LedgerEndpoints() {
	}

	static void register() {
		WalletServer.on("coinHis/index", LedgerEndpoints::coinHistory);
		WalletServer.on("order/exchangeList", LedgerEndpoints::exchangeList);
		WalletServer.on("order/index", LedgerEndpoints::orderIndex);
		WalletServer.on("order/detail", LedgerEndpoints::orderDetail);
		// The bought and sold tabs of the flow-card ledger are FlowCardEndpoints' flowcard/myBuied and mySaled.
		WalletServer.on("flowcard/myDonate", LedgerEndpoints::cardsGifted);
	}

	/**
	 * CoinListApi / HistoryApi: the caller's coin journal as JournalRecord items; stype 1 lists the
	 * income, 2 the expense, none both.
	 */
	private static Map<String, Object> coinHistory(Call call) {
		String stype = call.param("stype");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> journal = WalletServer.state().coinsJournal;
		for (int i = 0; i < journal.size(); i++) {
			Map<String, Object> row = journal.get(i);
			if (number(row.get("customerId")) != call.user.customerId) {
				continue;
			}
			long coin = number(row.get("coin"));
			if ((stype.equals("1") && coin <= 0) || (stype.equals("2") && coin >= 0)) {
				continue;
			}
			Object type = row.get("type");
			Object orderNo = row.get("orderNo");
			Object orderType = row.get("orderType");
			rows.add(Json.obj("journalId", i + 1,
					"journalType", type == null ? 4 : type,
					"customerId", call.user.customerId,
					"orderNo", orderNo == null ? "" : orderNo,
					"beforeCoin", number(row.get("balance")) - coin,
					"afterCoin", row.get("balance"),
					"coin", coin,
					"orderType", orderType == null ? 0 : orderType,
					"createTime", number(row.get("time")) / 1000,
					"journalDesc", row.get("title"),
					"url", ""));
		}
		return WalletServer.ok(page(rows, call));
	}

	/**
	 * FlowBookApi (no type: the data exchanges, order types 0, 4 and 6), FlowCardApi (type 4: card
	 * redeems), BillBookApi (type 7: phone bills).
	 */
	private static Map<String, Object> exchangeList(Call call) {
		String type = call.param("type");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : WalletServer.state().orders) {
			if (number(order.get("customerId")) != call.user.customerId) {
				continue;
			}
			long orderType = number(order.get("orderType"));
			boolean listed = type.isEmpty() ? orderType == 0 || orderType == 4 || orderType == 6
					: String.valueOf(orderType).equals(type);
			if (listed) {
				rows.add(order);
			}
		}
		return WalletServer.ok(page(rows, call));
	}

	/** HistoryApi: all the caller's orders as model.OrderRecord items. */
	private static Map<String, Object> orderIndex(Call call) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> orders = WalletServer.state().orders;
		for (int i = 0; i < orders.size(); i++) {
			Map<String, Object> order = orders.get(i);
			if (number(order.get("customerId")) != call.user.customerId) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>(order);
			row.put("orderId", i + 1);
			row.put("phone", order.get("customer"));
			rows.add(row);
		}
		return WalletServer.ok(page(rows, call));
	}

	/** OrderApi / OrderCreateApi: the caller's order with that orderNo, as it is recorded. */
	private static Map<String, Object> orderDetail(Call call) {
		String orderNo = call.param("orderNo");
		for (Map<String, Object> order : WalletServer.state().orders) {
			if (orderNo.equals(order.get("orderNo")) && number(order.get("customerId")) == call.user.customerId) {
				return WalletServer.ok(order);
			}
		}
		return WalletServer.fail(404, "订单不存在");
	}

	/**
	 * FlowCardApi: the cards the caller gave (gift_type 1) or was given (gift_type 2), from
	 * FlowCardEndpoints.gifts, with the product fields of the card given.
	 */
	private static Map<String, Object> cardsGifted(Call call) {
		State state = WalletServer.state();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> gift : FlowCardEndpoints.gifts) {
			boolean sent = number(gift.get("from")) == call.user.customerId;
			boolean received = !call.user.isGuest() && call.user.phone.equals(gift.get("toMobile"));
			if (!sent && !received) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (Map<String, Object> card : state.flowCards) {
				if (gift.get("card_id").equals(card.get("card_id"))) {
					row.putAll(card);
				}
			}
			row.remove("customerId");
			row.remove("remain");
			State.User giver = state.userById((int) number(gift.get("from")));
			row.put("prod_name", gift.get("prod_name"));
			row.put("par_value", gift.get("par_value"));
			row.put("trade_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(number(gift.get("time")))));
			row.put("from_customer_mobile", giver == null ? "" : giver.phone);
			row.put("to_customer_mobile", gift.get("toMobile"));
			row.put("gift_type", sent ? 1 : 2);
			rows.add(row);
		}
		return WalletServer.ok(page(rows, call));
	}

	/** The page the call's "page" parameter names (1 when absent), newest row first: rows come oldest first and are reversed. */
	private static Map<String, Object> page(List<Map<String, Object>> rows, Call call) {
		Collections.reverse(rows);
		return WalletServer.pageOf(rows, call, PAGE_SIZE);
	}

	private static long number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null || value.toString().isEmpty() ? 0 : Long.parseLong(value.toString());
	}
}
