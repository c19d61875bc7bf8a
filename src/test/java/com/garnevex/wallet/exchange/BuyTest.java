/*
 * Exercises buying and sending coins through the app's routes against the WalletServer backend,
 * with Steps supplying the login, the product lookup and the result page. confirmation opens the
 * exchange detail of product 102 for the user's own phone and waits for its 2000-coin price; the
 * exchange, no-bound-phone and short-balance tests build on it. Balances are read back from
 * State.User objects, which the tests expect the server to update. The binding tests clear the
 * stored cellphone so that the exchange and recharge screens ask for a phone, then check which
 * binding dialog follows.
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
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.bind.dialog.BindCheckCodeDialog;
import com.garnevex.wallet.bind.dialog.BindConfirmDialog;
import com.garnevex.wallet.bind.dialog.BindLoginDialog;
import com.garnevex.wallet.bind.dialog.BindRechargePhoneDialog;
import com.garnevex.wallet.fragment.BuyListFragment;
import com.garnevex.wallet.fragment.ExchangeDetailFragment;
import com.garnevex.wallet.fragment.GiftFragment;
import com.garnevex.wallet.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import walletserver.State;

/** The purchase list, confirming an exchange, sending coins, binding a phone first. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	/** The confirmation of product 102 for the user's own number, once it shows the price. */
	private static ExchangeDetailFragment confirmation(State.User user) {
		// This uses payment=false, while a tap from the purchase list opens the same route with
		// payment=true.
		Activity page = route("com.garnevex.wallet://sec/exchangeDetail?prodId=102&phone=" + user.phone + "&payment=false");
		ExchangeDetailFragment detail = fragment(page, ExchangeDetailFragment.class);
		// Waiting for the price ensures the product reply has arrived before anything is clicked.
		assertTrue(Screens.await(() -> text(detail, R.id.tv_coin).equals("2000星币")));
		return detail;
	}

	@Test
	public void aProductOfThePurchaseListOpensItsConfirmationForTheNumberTyped() {
		logIn(0);
		Activity page = route("com.garnevex.wallet://detail/buyList");
		assertTrue(Screens.await(() -> product(page, "102") != null));
		BuyListFragment list = fragment(page, BuyListFragment.class);
		// A seven-digit number is refused with a toast, and no confirmation opens.
		type(list, R.id.prodcut_form_phone, "1391234");
		product(page, "102").performClick();
		assertEquals("请输入有效的手机号码", Screens.toast());

		type(list, R.id.prodcut_form_phone, "13912345678");
		product(page, "102").performClick();
		// The route carries the typed number, not the logged-in user's.
		assertEquals("com.garnevex.wallet://sec/exchangeDetail?prodId=102&phone=13912345678&payment=true",
				shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void confirmingAnExchangeTakesTheCoinsAndEndsOnTheSuccessPage() {
		State.User user = logIn(2500);
		ExchangeDetailFragment detail = confirmation(user);
		assertEquals("全国漫游", text(detail, R.id.tv_prod_type));
		click(detail, R.id.btn_exchange);
		Activity result = Steps.fromApp();
		assertTrue(Screens.text(result).contains("交易成功"));
		// 2500 minus the 2000 price leaves 500, and the order is placed for the user's phone.
		assertEquals(500, user.coin);
		assertEquals(user.phone, Steps.lastOrder().get("customer"));
	}

	@Test
	public void withNoBoundPhoneTheConfirmationAsksWhoseNumberItIs_andARestoredScreenStillExchanges() {
		State.User user = logIn(2500);
		// An empty stored cellphone makes the confirmation show BindConfirmDialog, offering the
		// user's phone.
		UserUtils.getInstance().setCellphone("");
		ExchangeDetailFragment detail = confirmation(user);
		Activity page = detail.getActivity();
		assertEquals(user.phone, text(fragment(page, BindConfirmDialog.class), R.id.bind_dialog_btn_confirm_phone));

		// the process is restored with the question showing; the product's reply has bound the phone meanwhile
		Bundle saved = new Bundle();
		// The activity's state is saved and a new one is built from it, as after the process is
		// restored.
		new Instrumentation().callActivityOnSaveInstanceState(page, saved);
		Activity restored = Robolectric.buildActivity(page.getClass(), page.getIntent()).setup(saved).get();
		// The rebuilt screen must not show the question again, yet it still loads the price and
		// completes the exchange.
		assertNull(fragment(restored, BindConfirmDialog.class));
		ExchangeDetailFragment again = fragment(restored, ExchangeDetailFragment.class);
		assertTrue(Screens.await(() -> text(again, R.id.tv_coin).equals("2000星币")));
		click(again, R.id.btn_exchange);
		assertTrue(Screens.text(Steps.fromApp()).contains("交易成功"));
	}

	@Test
	public void aShortBalanceIsSentToBuyCoinsInsteadOfOrdering() {
		State.User user = logIn(100);
		ExchangeDetailFragment detail = confirmation(user);
		// The order count is taken before the click, so the test can show that no order was added.
		int orders = walletserver.WalletServer.state().orders.size();
		click(detail, R.id.btn_exchange);
		// 100 coins is below the 2000 price, so the user is sent to the recharge route instead.
		assertEquals("您的星币不足，请充值", Screens.toast());
		assertEquals("com.garnevex.wallet://detail/recharge",
				shadowOf(detail.getActivity()).getNextStartedActivity().getDataString());
		assertEquals(orders, walletserver.WalletServer.state().orders.size());
	}

	@Test
	public void coinsSentToAnotherUserMoveBetweenTheBalances() {
		State.User user = logIn(500);
		State.User friend = Screens.user("小刚", 0);
		Activity page = route("com.garnevex.wallet://detail/send");
		GiftFragment gift = fragment(page, GiftFragment.class);
		type(gift, R.id.et_phone, friend.phone);
		type(gift, R.id.et_flow, "200");
		click(gift, R.id.btn_send);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A confirmation dialog names the amount before anything is sent.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("赠送200星币"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(() -> "赠送成功".equals(Screens.toast())));
		// 500 minus 200 leaves 300, and the friend, who started at 0, now has 200.
		assertEquals(300, user.coin);
		assertEquals(200, friend.coin);
		Activity book = route("com.garnevex.wallet://detail/coinbook");
		// The coin book lists the gift as -200.
		assertTrue(Screens.await(() -> Screens.text(book).contains("-200")));
	}

	@Test
	public void sendingCoinsIsRefusedForOnesOwnNumberAndForANumberWithNoUser() {
		State.User user = logIn(500);
		Activity page = route("com.garnevex.wallet://detail/send");
		GiftFragment gift = fragment(page, GiftFragment.class);
		type(gift, R.id.et_phone, user.phone);
		type(gift, R.id.et_flow, "50");
		click(gift, R.id.btn_send);
		// Sending to one's own number is refused before any dialog.
		assertEquals("不能赠送给自己", Screens.toast());

		// A number with no user passes the local check, is refused by the server after confirming,
		// and leaves the balance unchanged.
		type(gift, R.id.et_phone, "13700009999");
		click(gift, R.id.btn_send);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(() -> "对方用户不存在".equals(Screens.toast())));
		assertEquals(500, user.coin);
	}

	@Test
	public void rechargingWithNoBoundPhoneAsksForOneAndThenForItsCode() {
		logIn(0);
		UserUtils.getInstance().setCellphone("");
		// The recharge detail opens with the extras that Steps.coinPackage builds for package 301.
		Activity page = route("com.garnevex.wallet://sec/rechargeDetail", Steps.coinPackage("301", 1000, 1100, 100));
		BindRechargePhoneDialog bind = fragment(page, BindRechargePhoneDialog.class);
		assertNotNull(bind);
		// Typing a full new number moves on to the code dialog, which names the number the code
		// went to.
		type(bind, R.id.bind_dialog_phone, "13912340000");
		BindCheckCodeDialog code = fragment(page, BindCheckCodeDialog.class);
		assertNotNull(code);
		assertTrue(text(code, R.id.bind_dialog_checkcode_to_phone).contains("13912340000"));
	}

	@Test
	public void bindingANumberThatHasAnAccountAsksForItsPasswordAndStopsWatchingTheSms() {
		State.User user = logIn(0);
		UserUtils.getInstance().setCellphone("");
		Activity page = route("com.garnevex.wallet://sec/rechargeDetail", Steps.coinPackage("301", 1000, 1100, 100));
		// The user's own phone already has an account, so the password dialog follows instead of
		// the code dialog.
		type(fragment(page, BindRechargePhoneDialog.class), R.id.bind_dialog_phone, user.phone);
		assertTrue(Screens.await(() -> fragment(page, BindLoginDialog.class) != null));
		assertNull(fragment(page, BindCheckCodeDialog.class));
		assertEquals(0, shadowOf(page.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
	}
}
