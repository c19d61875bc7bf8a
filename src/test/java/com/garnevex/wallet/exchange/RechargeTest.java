/*
 * Covers buying coins on the recharge page, paying for a package from its detail page, and opening
 * recharge and exchange orders, all reached by route against the wallet server. Payment goes
 * through the Alipay PayTask, whose next result a test either sets or leaves unset. When it is
 * unset, the app reports a given-up payment and the order stays unpaid. Outcomes are read from the
 * screen the application starts next and from the server's last order.
 */
package com.garnevex.wallet.exchange;

import static com.garnevex.wallet.Screens.click;
import static com.garnevex.wallet.Screens.fragment;
import static com.garnevex.wallet.Screens.route;
import static com.garnevex.wallet.Screens.text;
import static com.garnevex.wallet.Screens.type;
import static com.garnevex.wallet.exchange.Steps.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.bind.dialog.RechargeDialog;
import com.garnevex.wallet.fragment.OrderDetailFragment;
import com.garnevex.wallet.fragment.RechargeDetailFragment;
import com.garnevex.wallet.fragment.RechargeFragment;
import com.garnevex.wallet.fragment.RechargeOrderFragment;
import com.garnevex.wallet.module.user.account.AccountLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import walletserver.Json;
import walletserver.State;
import walletserver.WalletServer;

/** Buying coins, recharging a package, an order's page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	@Test
	public void aCoinPackageIsOrderedAndAnAlipayPaymentLeftUnpaidShowsTheGaveUpPage() {
		// Without a login, the recharge route finishes at once and starts the account login screen
		// instead.
		Activity away = route("com.garnevex.wallet://detail/recharge");
		assertTrue(away.isFinishing());
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(away).getNextStartedActivity().getComponent().getClassName());

		State.User user = logIn(0);
		Activity page = route("com.garnevex.wallet://detail/recharge");
		RechargeFragment recharge = fragment(page, RechargeFragment.class);
		GridView grid = (GridView) recharge.getView().findViewById(R.id.recharge_product_list);
		// The grid is filled from the server asynchronously, and two packages are expected.
		assertTrue(Screens.await(() -> grid.getAdapter().getCount() == 2));
		click(recharge, R.id.btn_recharge);
		assertEquals("请选择充值套餐", Screens.toast());
		// A typed amount counts as a choice: 10 shows 10.00 to pay for 1000 coins, which is 100
		// coins per unit.
		type(recharge, R.id.recharge_amount, "10");
		click(recharge, R.id.btn_recharge);
		RechargeDialog custom = fragment(page, RechargeDialog.class);
		assertEquals("10.00", text(custom, R.id.tv_need_recharge));
		assertEquals("1000星币", text(custom, R.id.tv_coin));
		click(custom, R.id.btn_close);

		// performItemClick needs a row view, so the adapter builds one for position 0 directly.
		View first = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(first, 0, 0);
		click(recharge, R.id.btn_recharge);
		RechargeDialog dialog = fragment(page, RechargeDialog.class);
		assertEquals("10.00", text(dialog, R.id.tv_need_recharge));
		assertEquals("1000星币", text(dialog, R.id.tv_coin));
		// Package 301 gives 100 bonus coins plus 100 for a first recharge, on top of its 1000.
		assertEquals("套餐赠送100星币，首充赠送100星币", text(dialog, R.id.tv_bonus));
		// No PayTask result is set, so the payment is given up. Order 301 with par value 1000
		// stays at status 0, and the user keeps 0 coins.
		click(dialog, R.id.btn_recharge);

		Activity result = Steps.fromApp();
		assertTrue(Screens.text(result).contains("您已放弃付款"));
		assertEquals("支付失败", Screens.toast());
		Map<String, Object> order = Steps.lastOrder();
		assertEquals("301", order.get("prodId"));
		assertEquals(1000, order.get("prodParValue"));
		assertEquals(0, order.get("status"));
		assertEquals(0, user.coin);
	}

	@Test
	public void aPackageRechargeIsPaidThroughAlipayAndEndsOnTheSuccessPage() {
		logIn(0);
		// The package is handed over as the route's extra. Its price is 5000 / 100 = ￥50.00, the
		// package bonus is 5800 - 5000 = 800, and the first-recharge bonus is its activityCoin of
		// 500.
		Activity page = route("com.garnevex.wallet://sec/rechargeDetail", Steps.coinPackage("302", 5000, 5800, 500));
		RechargeDetailFragment detail = fragment(page, RechargeDetailFragment.class);
		assertEquals("￥50.00", text(detail, R.id.recharge_price));
		assertEquals("套餐赠送800星币，首充赠送500星币", text(detail, R.id.recharge_reward));

		// Set before the tap so the pay task returns "9000", which the app treats as paid, giving
		// the success page and toast.
		PayTask.setNextResult("9000");
		click(detail, R.id.recharge_submit);
		Activity result = Steps.fromApp();
		assertTrue(Screens.text(result).contains("交易成功"));
		assertEquals("支付成功", Screens.toast());
		assertEquals(5000, Steps.lastOrder().get("prodParValue"));
	}

	@Test
	public void anUnpaidRechargeOrderShowsItsStatusAndItsPayButtonStartsThePayment() {
		State.User user = logIn(0);
		// nanoTime gives an order number that no earlier order used.
		String orderNo = "T" + System.nanoTime();
		// The unpaid recharge order is put straight into server state. Its price of 1000 shows as
		// " + 10.00元".
		WalletServer.state().orders.add(Json.obj("orderNo", orderNo, "customerId", user.customerId,
				"orderType", 3, "prodType", 2, "prodName", "10元套餐", "prodParValue", 1000, "prodOfficialPrice", 1000,
				"appPrice", 1100, "price", 1000, "coin", 1100, "customer", user.phone, "mobile", user.phone,
				"status", 0, "createTime", 1700000000L));
		Activity page = route("com.garnevex.wallet://sec/orderDetail?orderNo=" + orderNo + "&orderType=3");
		RechargeOrderFragment order = fragment(page, RechargeOrderFragment.class);
		assertTrue(Screens.await(() -> text(order).contains("未支付")));
		assertTrue(text(order).contains(" + 10.00元"));
		// No PayTask result is set, so paying from the order page ends in the failure toast.
		click(order, R.id.btn_pay);
		assertTrue(Screens.await(() -> "支付失败".equals(Screens.toast())));

		String exchangeNo = "T" + System.nanoTime();
		// An exchange order of type 0 with status 1 opens OrderDetailFragment instead, showing it
		// as in progress and paid with coins.
		WalletServer.state().orders.add(Json.obj("orderNo", exchangeNo, "customerId", user.customerId,
				"orderType", 0, "prodType", 1, "prodName", "全国100M流量包", "prodParValue", 100, "appPrice", 1000,
				"customer", user.phone, "mobile", user.phone, "status", 1, "createTime", 1700000000L));
		Activity exchange = route("com.garnevex.wallet://sec/orderDetail?orderNo=" + exchangeNo + "&orderType=0");
		OrderDetailFragment detail = fragment(exchange, OrderDetailFragment.class);
		assertTrue(Screens.await(() -> text(detail).contains("正在兑换")));
		assertTrue(text(detail).contains("星币支付"));
	}
}
