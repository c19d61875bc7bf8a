/*
 * Drives the exchange screens end to end under Robolectric against the wallet server that setUp
 * starts, checking both what each screen shows and what the server recorded. Each test logs in a
 * new user with a chosen coin count and opens a screen by its app route. It then acts through
 * views and dialogs, follows the screen the application starts next, and reads the server's last
 * order. coinTab and exchange chain the common path from the coin tab to the confirming dialog,
 * and Steps supplies login, product lookup and order reads.
 */
package com.garnevex.wallet.exchange;

import static com.garnevex.wallet.Screens.click;
import static com.garnevex.wallet.Screens.fragment;
import static com.garnevex.wallet.Screens.route;
import static com.garnevex.wallet.Screens.text;
import static com.garnevex.wallet.Screens.type;
import static com.garnevex.wallet.exchange.Steps.logIn;
import static com.garnevex.wallet.exchange.Steps.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.bind.dialog.ComparePriceDialog;
import com.garnevex.wallet.bind.dialog.ExchangeCoinDialog;
import com.garnevex.wallet.bind.dialog.ExchangeRmbDialog;
import com.garnevex.wallet.fragment.ExchangeListFragment;
import com.garnevex.wallet.fragment.ExchangeRmbListFragment;
import com.garnevex.wallet.wxapi.WXPayEntryActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import walletserver.ExchangeEndpoints;
import walletserver.Json;
import walletserver.State;

/** The exchange page, coins for data, money for data for any number, the result page. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	/** The exchange page's coin tab, with the server's products shown. */
	private static Activity coinTab() {
		// type=1 opens the coin tab directly. Products arrive from the server after the page
		// opens, so this waits for product 101's view, and the assertion fails if it never
		// appears.
		Activity page = route("com.garnevex.wallet://detail/exchangeList?type=1");
		assertTrue(Screens.await(() -> product(page, "101") != null));
		return page;
	}

	/** Picks the product and asks to exchange it: the confirming dialog. */
	private static ExchangeCoinDialog exchange(Activity page, String prodId) {
		// Selecting the product's view first is what lets the exchange button open the dialog.
		// With nothing selected, the button only shows a refusal toast, as
		// noSelectedProductIsRefusedOnTheCoinTab checks.
		product(page, prodId).performClick();
		click(fragment(page, ExchangeListFragment.class), R.id.btn_exchange);
		return fragment(page, ExchangeCoinDialog.class);
	}

	@Test
	public void theExchangePageShowsBothTabsAndThePriceComparisonOnTheFirstVisit() {
		logIn(0);
		Activity page = route("com.garnevex.wallet://detail/exchangeList");
		String screen = Screens.text(page);
		assertTrue(screen.contains("人民币直充"));
		assertTrue(screen.contains("星币兑换"));
		// On this first visit the comparison dialog is already showing without any tap.
		assertNotNull(fragment(page, ComparePriceDialog.class));
	}

	@Test
	public void exchangingCoinsForDataEndsOnTheSuccessPageAndLowersTheBalance() {
		// Worked numbers: product 101 costs 1000 coins, so 1500 leaves 500 on the server and on
		// the home screen, and the order detail shows 1000.
		State.User user = logIn(1500);
		Activity page = coinTab();
		ExchangeCoinDialog dialog = exchange(page, "101");
		assertEquals("立即兑换", text(dialog, R.id.btn_exchange));
		assertEquals("1500星币", text(dialog, R.id.tv_coin));
		click(dialog, R.id.btn_exchange);

		// The result screen is started by the application rather than by this page, so fromApp
		// reads it from the application's shadow.
		Activity result = Steps.fromApp();
		assertTrue(Screens.text(result).contains("交易成功"));
		assertEquals(500, user.coin);
		Activity home = Screens.view("com.garnevex.wallet://main");
		TextView coins = (TextView) home.findViewById(R.id.tv_my_coin);
		// The home balance updates asynchronously, so it is awaited rather than read once.
		assertTrue(Screens.await(() -> coins.getText().toString().equals("500星币")));
		Activity detail = route("com.garnevex.wallet://sec/flowBookDetail?orderNo=" + Steps.lastOrder().get("orderNo"));
		assertTrue(Screens.await(() -> Screens.text(detail).contains("1000星币")));
	}

	@Test
	public void shortCoinsAreToppedUpFirstAndTheUnpaidTopUpEndsOnTheGaveUpPage() {
		// 300 coins against a 1000-coin product leaves 1000 - 300 = 700 to top up. That figure
		// shows in the dialog and is recorded as the order's prodParValue.
		State.User user = logIn(300);
		Activity page = coinTab();
		ExchangeCoinDialog dialog = exchange(page, "101");
		assertEquals("充值并兑换", text(dialog, R.id.btn_exchange));
		assertEquals("700星币", text(dialog, R.id.tv_need_recharge));
		click(dialog, R.id.btn_exchange);

		// No payment result is set for the top-up, so it ends unpaid: the failure page and toast,
		// an order of type 3 with status 0, and a balance still at 300.
		Activity result = Steps.fromApp();
		assertTrue(Screens.text(result).contains("交易失败"));
		assertTrue(Screens.text(result).contains("您已放弃付款"));
		assertEquals("支付失败", Screens.toast());
		Map<String, Object> order = Steps.lastOrder();
		assertEquals(3, order.get("orderType"));
		assertEquals(700, order.get("prodParValue"));
		assertEquals(0, order.get("status"));
		assertEquals(300, user.coin);
	}

	@Test
	public void noSelectedProductIsRefusedOnTheCoinTab() {
		logIn(1500);
		Activity page = coinTab();
		click(fragment(page, ExchangeListFragment.class), R.id.btn_exchange);
		assertEquals("请选择兑换产品", Screens.toast());
	}

	@Test
	public void theCoinTabShowsTwoProductsARowTakesEachSharedCouponOffOnceAndNeedsNoTopUpItem() {
		State.User user = logIn(300);
		// share bindings for 101 but no coupons yet, and no top-up item
		Map<String, Object> extras = Json.obj("products", new ArrayList<Object>(ExchangeEndpoints.COIN_PRODUCTS.subList(0, 3)),
				"customerShareChannel", Json.obj("101", Arrays.asList(Json.obj("prod_id", "101", "sc_id", 1, "donate", 100),
						Json.obj("prod_id", "101", "sc_id", 2, "donate", 200))));
		// The extras are registered under this user's customer id: the first three coin products,
		// plus two share coupons worth 100 and 200 bound to 101. The map object stays referenced,
		// so the later put of shareDonateProd changes what the second visit gets.
		ExchangeEndpoints.coinExtras.put(user.customerId, extras);
		Activity page = coinTab();
		int[] first = new int[2];
		int[] second = new int[2];
		// Two products share a row when 102 sits at 101's window y and starts at or right of 101's
		// right edge. This is awaited because layout settles only after the products load.
		assertTrue(Screens.await(() -> {
			product(page, "101").getLocationInWindow(first);
			product(page, "102").getLocationInWindow(second);
			return first[1] == second[1] && second[0] >= first[0] + product(page, "101").getWidth();
		}));
		// With no coupon shared yet, the top-up is the full 1000 - 300 = 700.
		assertEquals("700星币", text(exchange(page, "101"), R.id.tv_need_recharge));

		// coupon 1 shared before, coupon 2 shared now
		extras.put("shareDonateProd", Json.obj("1", Json.obj("sc_id", 1, "customer_id", user.customerId, "order_no", ""),
				"2", Json.obj("sc_id", 2, "channel_title", "分享送%dM", "customer_id", 0, "order_no", "")));
		// The reopened tab reads the new extras. Coupon 1 already carries this user's id, while
		// coupon 2 has customer id 0 and is claimed by the share below.
		Activity again = coinTab();
		View share = fragment(again, ExchangeListFragment.class).getView().findViewById(R.id.btn_share);
		// A share result of 200 makes the share count as done, so the coupon is claimed and the
		// share button is then hidden.
		UMSocialService.setNextShareResult(200);
		click(share);
		assertTrue(Screens.await(() -> share.getVisibility() == View.GONE));
		// Each coupon comes off once: 1000 - 300 - 100 - 200 = 400.
		assertEquals("400星币", text(exchange(again, "101"), R.id.tv_need_recharge));
	}

	@Test
	public void dataForAnotherNumberIsOrderedAndAWeChatPaymentLeftUnpaidShowsTheGaveUpPage() {
		logIn(0);
		Activity page = route("com.garnevex.wallet://detail/exchangeList");
		ExchangeRmbListFragment list = fragment(page, ExchangeRmbListFragment.class);
		// The typed number is shown in 3-4-4 groups, while the dialog and the server order hold
		// the plain 11 digits.
		type(list, R.id.tv_phone, "13912345678");
		assertEquals("139 1234 5678", text(list, R.id.tv_phone));
		// Carrier and products load only after a valid number is typed, hence the wait on both
		// texts.
		assertTrue(Screens.await(() -> text(list).contains("浙江移动(不在通讯录)") && text(list).contains("送50MB")));
		assertTrue(text(list).contains("￥9.50"));
		click(list, R.id.btn_exchange);
		ExchangeRmbDialog dialog = fragment(page, ExchangeRmbDialog.class);
		assertEquals("13912345678", text(dialog, R.id.tv_phone));
		assertEquals("9.50元", text(dialog, R.id.tv_need_recharge));
		// Choosing WeChat pay before confirming makes the page start WXPayEntryActivity. Following
		// that intent with nothing paid leads to the given-up result.
		click(dialog, R.id.v_btn_wxpay);
		click(dialog, R.id.btn_exchange);

		assertTrue(Screens.await(() -> shadowOf(page).peekNextStartedActivity() != null));
		Intent wechat = shadowOf(page).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
		Screens.follow(wechat);
		Activity result = Steps.fromApp();
		assertTrue(Screens.text(result).contains("您已放弃付款"));
		Map<String, Object> order = Steps.lastOrder();
		assertEquals("13912345678", order.get("customer"));
		// Order type 6, placed for the typed number rather than the user's own, still at status 0.
		assertEquals(6, order.get("orderType"));
		assertEquals(0, order.get("status"));
		Activity detail = route("com.garnevex.wallet://sec/flowBookDetail?orderNo=" + order.get("orderNo"));
		assertTrue(Screens.await(() -> Screens.text(detail).contains("9.50元")));
	}

	@Test
	public void aNumberThatIsNoMobileNumberIsRefusedWhileTypingAndHidesTheProducts() {
		logIn(0);
		Activity page = route("com.garnevex.wallet://detail/exchangeList");
		ExchangeRmbListFragment list = fragment(page, ExchangeRmbListFragment.class);
		assertTrue(Screens.await(() -> text(list).contains("送50MB")));
		// A number starting with 2 is refused while typing, and the products are hidden. The
		// exchange button then finds no selection and opens no dialog.
		type(list, R.id.tv_phone, "23456789012");
		assertEquals("手机号码格式有误", Screens.toast());
		assertEquals(android.view.View.VISIBLE, list.getView().findViewById(R.id.exchange_phone_hint_layout).getVisibility());
		click(list, R.id.btn_exchange);
		assertEquals("请选择兑换产品", Screens.toast());
		assertNull(fragment(page, ExchangeRmbDialog.class));
	}

	@Test
	public void theResultPageShowsTheOutcomeAndItsButtonsOpenTheirRoutes() {
		logIn(0);
		// result=1 selects the failure outcome. The hint, the button texts and both routes come
		// straight from the query.
		Activity result = route("com.garnevex.wallet://sec/orderResult?result=1&hint=网络繁忙&upText=继续玩转星币&downText=查看兑换记录"
				+ "&upUrl=com.garnevex.wallet://detail/earnFlow&downUrl=com.garnevex.wallet://detail/historyList");
		String screen = Screens.text(result);
		assertTrue(screen.contains("交易失败"));
		assertTrue(screen.contains("网络繁忙"));
		// btn_down opens downUrl, and nextRoute reads that route without showing its screen.
		result.findViewById(R.id.btn_down).performClick();
		assertEquals("com.garnevex.wallet://detail/historyList", Steps.nextRoute());
	}
}
