/*
 * Tests the ledger hub and each ledger screen by writing coin-journal rows, orders and gifts
 * straight into the shared server state, then opening the screens and reading their list rows and
 * detail pages. journal and order build rows with the field names the server returns. Order
 * numbers come from a static counter, so rows never clash within a run. Tabbed ledgers are reached
 * through reflection on their fragment fields, and pagesFurther checks both the ten-row first page
 * and the scroll that loads the rest.
 */
package com.garnevex.wallet.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import walletserver.FlowCardEndpoints;
import walletserver.Json;
import walletserver.State;
import walletserver.WalletServer;

/** The ledgers hub, coin history, a coin order, flow-card history, data history, phone bills. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {
	/**
	 * Counter behind the order numbers L1000, L1001 and so on.
	 */
	private static int orders = 0;
	/**
	 * Journal rows store this value in milliseconds (NOW * 1000), while orders store it in seconds
	 * as createTime.
	 */
	private static final long NOW = 1765000000L; // seconds

	@Before
	public void setUp() {
		Screens.server();
	}

	/** Opens the hub as the side menu does and taps one of its ledgers. */
	private static Activity fromHub(int position) {
		// Each call opens a fresh hub, so the screen read afterwards is the one this tap started.
		Activity hub = Screens.route("com.garnevex.wallet://detail/historyList");
		ListView books = (ListView) hub.findViewById(R.id.mybooks_listview);
		Screens.tap(books, position);
		return Screens.next(hub);
	}

	/** The list of a tabbed ledger's page (MyBooksFragment.pages, FlowCardBookFragment.fragments). */
	private static ListView tabList(Activity activity, String pagesField, int tab) {
		// Reads private fields by name: the activity's currentFragment and, inside it, the list of
		// page fragments named by pagesField. Renaming either field in the app breaks these tests.
		Fragment container = ReflectionHelpers.getField(activity, "currentFragment");
		List<Fragment> pages = ReflectionHelpers.getField(container, pagesField);
		// getView is null until a page fragment has been created, so only pages the pager has
		// already built can be read.
		return (ListView) pages.get(tab).getView().findViewById(android.R.id.list);
	}

	/** Ten rows come first; a scroll to the end brings the rest. */
	private static void pagesFurther(ListView list, int all) {
		// With 12 entries, for example, the first wait sees 10 rows and the scrolling loop ends
		// once it sees 12.
		assertTrue(Screens.await(() -> Screens.rows(list) == 10));
		// the page's refresh on resume may still be loading, which turns a scroll away: scroll until it loads
		assertTrue(Screens.await(() -> {
			Screens.scrollToEnd(list);
			return Screens.rows(list) == all;
		}));
	}

	/**
	 * A row's view texts are joined with '|' between them, which is why the assertions look for
	 * values followed or wrapped by '|'.
	 */
	private static String text(ListView list, int position) {
		return Screens.texts(Screens.row(list, position), '|');
	}

	private static void journal(State.User user, int coin, int type, String orderNo, String title) {
		// The state is shared with the running server, so appends hold its lock.
		synchronized (WalletServer.state()) {
			WalletServer.state().coinsJournal.add(Json.obj("customerId", user.customerId, "coin", coin,
					"balance", user.coin, "title", title, "time", NOW * 1000, "type", type, "orderNo", orderNo));
		}
	}

	private static String order(State.User user, int orderType, String prodName, int parValue, int coin, int price,
			int payType, int status, Object... more) {
		String orderNo = "L" + (1000 + orders++);
		Map<String, Object> row = Json.obj("orderNo", orderNo, "customerId", user.customerId, "orderType", orderType,
				"prodName", prodName, "prodParValue", parValue, "coin", coin, "price", price, "payType", payType,
				"status", status, "customer", user.phone, "mobile", user.phone, "createTime", NOW);
		// The extra key/value pairs go in last, so putAll lets them add fields or replace the
		// defaults above.
		row.putAll(Json.obj(more));
		synchronized (WalletServer.state()) {
			WalletServer.state().orders.add(row);
		}
		return orderNo;
	}

	@Test
	public void theHubOpensEachLedger() {
		Screens.logIn(500);
		// Hub row i must open routes[i], so this array fixes the order of the hub's rows.
		String[] routes = {"detail/coinbook", "detail/flowcardbook", "detail/flowbook", "detail/billbook"};
		for (int i = 0; i < routes.length; i++) {
			// A fresh hub is opened on each pass, because getNextStartedActivity consumes the
			// intent it returns.
			Activity hub = Screens.route("com.garnevex.wallet://detail/historyList");
			assertTrue(Screens.text(hub).contains("星币账本"));
			Screens.tap((ListView) hub.findViewById(R.id.mybooks_listview), i);
			Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
			assertEquals("com.garnevex.wallet://" + routes[i], next.getData().toString());
		}
	}

	@Test
	public void coinLedgerListsIncomeAndExpenseAndOpensTheExchange() {
		State.User user = Screens.logIn(500);
		for (int i = 1; i <= 12; i++) {
			// Twelve +10 entries of type 4 count as income, which is more than one ten-row page.
			journal(user, 10, 4, "", "签到奖励" + i);
		}
		String orderNo = order(user, 0, "移动100M", 100, 1000, 0, 0, 4);
		// The exchange shows up as an expense and is tied to its order by orderNo, which the
		// detail page then loads.
		journal(user, -1000, 2, orderNo, "兑换移动100M");
		Activity book = fromHub(0);
		ListView income = tabList(book, "pages", 0);
		pagesFurther(income, 12);
		// Row 0 is the last entry written, number 12.
		assertTrue(text(income, 0).contains("签到奖励12|"));
		assertTrue(text(income, 0).contains("+10|"));

		// The pager is switched only after a rotation, which checks that the rebuilt ledger's tabs
		// still load their records.
		book = Screens.rotate(book);
		((ViewPager) book.findViewById(R.id.pager)).setCurrentItem(1);
		ListView expense = tabList(book, "pages", 1);
		assertTrue(Screens.await(() -> Screens.rows(expense) == 1));
		assertTrue(text(expense, 0), text(expense, 0).contains("兑换移动100M|") && text(expense, 0).contains("|-1000|"));
		Screens.tap(expense, 0);
		Activity detail = Screens.next(book);
		assertTrue(Screens.await(() -> Screens.text(detail).contains(orderNo)));
		String shown = Screens.text(detail);
		assertTrue(shown, shown.contains("充值成功") && shown.contains("-1000星币") && shown.contains(user.phone));
	}

	@Test
	public void aCoinPurchaseShowsItsPriceAndChannel() {
		State.User user = Screens.logIn(500);
		String orderNo = order(user, 3, "200星币", 0, 200, 1990, 2, 4);
		journal(user, 200, 1, orderNo, "购买星币");
		Activity book = fromHub(0);
		ListView income = tabList(book, "pages", 0);
		assertTrue(Screens.await(() -> Screens.rows(income) == 1));
		Screens.tap(income, 0);
		Activity detail = Screens.next(book);
		assertTrue(Screens.await(() -> Screens.text(detail).contains(orderNo)));
		String shown = Screens.text(detail);
		// Prices are in cents, so 1990 shows as 19.90元, and payType 2 shows as 微信支付.
		assertTrue(shown, shown.contains("200星币") && shown.contains("19.90元") && shown.contains("微信支付"));

		// the income and pay detail pages load the order too, so their progress dialog goes away
		for (String page : new String[] {"sec/coinselaDetail", "sec/coinpachangeDetail"}) {
			ShadowDialog.reset();
			Screens.route("com.garnevex.wallet://" + page + "?orderNo=" + orderNo);
			android.app.Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(page, progress != null && Screens.await(() -> !progress.isShowing()));
		}
	}

	@Test
	public void flowCardLedgerListsRedeemsAndGifts() {
		State.User user = Screens.logIn(500);
		State.User friend = Screens.user("", 0);
		String last = null;
		for (int i = 1; i <= 11; i++) {
			// Rows with orderType 4 and card fields are the redeem records; eleven of them fill
			// more than one page.
			last = order(user, 4, "联通50M流量卡" + i, 50, 0, 0, 0, 4, "card_name", "联通50M流量卡" + i,
					"card_info", Json.obj("valid_date", "2027-06-30", "area_id", 3, "scope", 0, "main_logo", "img/l.png"));
		}
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "移动500M流量卡", "示例商城", 500, 1, 2, 20);
		synchronized (WalletServer.state()) {
			// Gifts live in FlowCardEndpoints.gifts rather than in the state lists, but the append
			// still holds the state's lock.
			FlowCardEndpoints.gifts.add(Json.obj("from", user.customerId, "toMobile", friend.phone,
					"card_id", card.get("card_id"), "prod_name", "移动500M流量卡", "par_value", 500,
					"time", NOW * 1000));
		}
		// The link carries type=2, and the redeem and gift pages are read from the fragments list
		// at indexes 2 and 3.
		Activity book = Screens.route("com.garnevex.wallet://detail/flowcardbook?type=2");
		ListView redeems = tabList(book, "fragments", 2);
		pagesFurther(redeems, 11);
		assertTrue(text(redeems, 0).contains("联通50M流量卡11|") && text(redeems, 0).contains("50M|"));
		Screens.tap(redeems, 0);
		Activity redeem = Screens.next(book);
		assertTrue(Screens.await(() -> Screens.text(redeem).contains("兑换成功")));
		String shown = Screens.text(redeem);
		assertTrue(shown, shown.contains(last) && shown.contains("联通50M流量卡11") && shown.contains("本地有效"));

		ListView gifts = tabList(book, "fragments", 3);
		assertTrue(Screens.await(() -> Screens.rows(gifts) == 1));
		Screens.tap(gifts, 0);
		Activity gift = Screens.next(book);
		shown = Screens.text(gift);
		assertTrue(shown, shown.contains("赠送流量卡") && shown.contains(user.phone) && shown.contains(friend.phone)
				&& shown.contains("移动500M流量卡") && shown.contains("全国有效"));

		// a rotation rebuilds the ledger, whose pages keep their kind of record
		ListView turned = tabList(Screens.rotate(book), "fragments", 2);
		// After the rebuild, the page reloads from its first ten rows and still shows redeem
		// records.
		assertTrue(Screens.await(() -> Screens.rows(turned) == 10));
		assertTrue(text(turned, 0).contains("联通50M流量卡11|"));
	}

	@Test
	public void dataLedgerListsExchangesButNoPhoneBills() {
		State.User user = Screens.logIn(500);
		for (int i = 1; i <= 10; i++) {
			// Ten orderType 0 exchanges. The orderType 7 phone bill below must be left out, and
			// the orderType 6 order becomes the eleventh row.
			order(user, 0, "移动" + i + "0M", i * 10, i * 100, 0, 0, 4);
		}
		order(user, 7, "话费50元", 5000, 0, 5000, 1, 4);
		String orderNo = order(user, 6, "电信300M", 300, 0, 1500, 2, 4);
		Activity book = fromHub(2);
		ListView list = (ListView) book.findViewById(android.R.id.list);
		pagesFurther(list, 11);
		// Row 0 is the last order written and carries the 人民币充值 prefix; its 1500 cents show as
		// 15.00元 on the detail page.
		assertTrue(text(list, 0).contains("人民币充值电信300M|") && text(list, 0).contains("300M|"));
		assertEquals(View.VISIBLE, Screens.row(list, 0)
				.findViewById(R.id.xingbizhifu_item_xiangq).getVisibility());
		Screens.tap(list, 0);
		Activity detail = Screens.next(book);
		assertTrue(Screens.await(() -> Screens.text(detail).contains(orderNo)));
		String shown = Screens.text(detail);
		assertTrue(shown, shown.contains("人民币充值") && shown.contains("微信支付") && shown.contains("15.00元")
				&& shown.contains("充值成功") && shown.contains("300M"));
	}

	@Test
	public void billLedgerListsPhoneBillsAndOpensOne() {
		State.User user = Screens.logIn(500);
		// An orderType 0 exchange that the bill ledger must leave out.
		order(user, 0, "移动100M", 100, 1000, 0, 0, 4);
		String orderNo = null;
		for (int i = 1; i <= 11; i++) {
			orderNo = order(user, 7, "话费" + (i * 10) + "元", i * 1000, 0, i * 1000, 1, 4);
		}
		Activity book = fromHub(3);
		ListView list = (ListView) book.findViewById(android.R.id.list);
		pagesFurther(list, 11);
		// The eleventh bill: 11 * 10 gives 话费110元, and its price of 11000 shows as 110.00元.
		assertTrue(text(list, 0).contains("话费110元|") && text(list, 0).contains("110元|"));
		Screens.tap(list, 0);
		Activity detail = Screens.next(book);
		// orderNo is reassigned inside the loop, so the lambda needs this effectively final copy.
		String number = orderNo;
		assertTrue(Screens.await(() -> Screens.text(detail).contains(number)));
		String shown = Screens.text(detail);
		assertTrue(shown, shown.contains("人民币充值") && shown.contains("110.00元") && shown.contains("支付宝")
				&& shown.contains("充值成功"));
	}

	@Test
	public void aUserWithNoOrdersSeesEachLedgersEmptyText() {
		Screens.logIn(500);
		String[][] ledgers = {{"detail/flowbook", "您还没有流量兑换记录"}, {"detail/billbook", "您还没有话费兑换记录"},
				{"detail/coinbook", "您还没有星币出入账记录"}, {"detail/flowcardbook", "您还没有流量卡出入账记录"}};
		for (String[] ledger : ledgers) {
			Activity book = Screens.route("com.garnevex.wallet://" + ledger[0]);
			View empty = book.findViewById(R.id.empty_earn_flow);
			// Each empty ledger hides its list and shows its own empty text instead.
			assertTrue(ledger[0], Screens.await(() -> empty.getVisibility() == View.VISIBLE
					&& ((ListView) book.findViewById(android.R.id.list)).getVisibility() == View.GONE));
			assertTrue(ledger[0], Screens.text(book).contains(ledger[1]));
		}
	}

	@Test
	public void anOrderTheServerDoesNotKnowGivesTheErrorToastAndAGiftWithoutRecordCloses() {
		Screens.logIn(500);
		String[] details = {"sec/billBookDetail", "sec/flowBookDetail", "sec/coinexchangeDetail"};
		for (String detail : details) {
			Activity page = Screens.route("com.garnevex.wallet://" + detail + "?orderNo=NOPE");
			// The wait ends on either the toast or the page closing, so a page that closes fails
			// at the next assertion instead of waiting out the timeout.
			assertTrue(detail, Screens.await(() -> "未知错误，请稍后重试".equals(Screens.toast()) || page.isFinishing()));
			assertFalse(detail, page.isFinishing());
			ShadowToast.reset();
		}
		// Opened with no record at all, the gift detail shows the data-error toast and closes
		// itself.
		Activity gift = Screens.route("com.garnevex.wallet://sec/flowcardgiveDetail");
		assertEquals("数据错误！", Screens.toast());
		assertTrue(gift.isFinishing());
	}
}
