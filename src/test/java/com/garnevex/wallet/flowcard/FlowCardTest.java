/*
 * Exercises the flow card screens against the wallet server: cards held, redeeming, listing for
 * sale, gifting by SMS, my listings, bought cards and paying, the ledger, and the transfer result.
 * Tests seed cards, listings and purchases through FlowCardEndpoints, open screens by route, and
 * assert on both the views and the server's maps. Those maps are shared with the server's threads,
 * so every read or write of them here happens under the WalletServer.state() monitor. One test
 * also swaps in a handler that holds on-sale-list replies behind gates, which the test opens in a
 * chosen order and always reopens in finally.
 */
package com.garnevex.wallet.flowcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import walletserver.FlowCardEndpoints;
import walletserver.State;
import walletserver.WalletServer;

/** My cards, redeem / list for sale / gift, my listings, bought cards and paying, the transfer result. */
@RunWith(RobolectricTestRunner.class)
public class FlowCardTest {
	@Before
	public void setUp() {
		Screens.server();
	}

	static int remain(Map<String, Object> card) {
		// The server's threads change card maps, so remain is read under the state monitor.
		synchronized (WalletServer.state()) {
			return (Integer) card.get("remain");
		}
	}

	/** My listings, two of them with the given one last updated two days ago, once both rows are in. */
	static ListView myListings(Map<String, Object> updatedTwoDaysAgo) {
		synchronized (WalletServer.state()) {
			// 2 * 24 * 3600 * 1000 ms moves that listing two days back, so its row offers the
			// update button, while a listing refreshed today shows as already updated.
			updatedTwoDaysAgo.put("refresh_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		}
		Activity sales = Screens.route("com.garnevex.wallet://sec/myFlowcardSale");
		// The listing list is looked up on whichever pager page holds it.
		ListView list = (ListView) page(sales, R.id.pager, android.R.id.list).findViewById(android.R.id.list);
		// Both rows must be in before any row is touched.
		assertTrue(Screens.await(() -> Screens.rows(list) == 2));
		return list;
	}

	/** Lets a reply that the server holds back go. */
	static void release(boolean[] gate) {
		synchronized (WalletServer.state()) {
			// The gate is set and notifyAll is called under the same monitor the held handlers
			// wait on. Every waiter wakes and rechecks its own gate, so only the one released
			// returns. Releasing an already open gate does nothing more.
			gate[0] = true;
			WalletServer.state().notifyAll();
		}
	}

	/** The page of a pager that holds the view with this id. */
	static View page(Activity activity, int pagerId, int id) {
		ViewGroup pager = (ViewGroup) activity.findViewById(pagerId);
		// Only child views the pager has already built are searched, and null comes back when none
		// holds the id.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the first row of the list once the server's rows are in. */
	static void tapFirst(ListView list) {
		assertTrue(Screens.await(() -> Screens.rows(list) > 0));
		Screens.tap(list, 0);
	}

	/** The seller lists count cards at price coins and the logged-in buyer orders bought of them: "my bought cards". */
	static ListView boughtCards(State.User seller, Map<String, Object> card, int price, int count, State.User buyer,
			int bought) {
		// The listing and the purchase are made on the server before the screen opens, so its
		// first load already includes them.
		Map<String, Object> launch = FlowCardEndpoints.list(seller, card, price, count);
		FlowCardEndpoints.buy(buyer, (Integer) launch.get("launch_id"), bought);
		Activity cards = Screens.route("com.garnevex.wallet://sec/myFlowcardBuied");
		ListView list = (ListView) cards.findViewById(android.R.id.list);
		assertTrue(Screens.await(() -> Screens.rows(list) > 0));
		return list;
	}

	/** The card detail screen of the first card in "my flow cards" (held tab), opened by tapping it. */
	static Activity openCard() {
		Activity cards = Screens.route("com.garnevex.wallet://detail/myflow_card");
		// The held-cards page is the pager page that holds btn_2_launch.
		ListView list = (ListView) page(cards, R.id.pager, R.id.btn_2_launch).findViewById(android.R.id.list);
		tapFirst(list);
		return Screens.follow(Screens.started("/flowcardDetail"));
	}

	@Test
	public void myCardsListsTheCardsHeldAndATapOpensTheCard() {
		State.User user = Screens.logIn(0);
		FlowCardEndpoints.addCard(user, "移动500M流量卡", "示例商城", 500, 1, 3, 20);
		Activity detail = openCard();
		String text = Screens.text(detail);
		assertTrue(text, text.contains("移动500M流量卡"));
		assertTrue(text, text.contains("500M"));
		assertEquals("3", Screens.text(detail, R.id.tv_card_count));
	}

	@Test
	public void redeemingTakesOneCardAndShowsTheSuccessPage() {
		State.User user = Screens.logIn(0);
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "电信100M流量卡", "示例商城", 100, 2, 2, 5);
		Activity detail = openCard();
		// Redeeming lowers remain from 2 to 1 on the server, then on screen. Result "0" marks
		// success here, while the failure case below passes "1".
		detail.findViewById(R.id.btn_exchange).performClick();
		assertTrue(Screens.await(() -> remain(card) == 1));
		TextView count = (TextView) detail.findViewById(R.id.tv_card_count);
		assertTrue(Screens.await(() -> count.getText().toString().equals("1")));
		assertEquals("0", Screens.started("/orderResult").getStringExtra("result"));
		Activity book = Screens.route("com.garnevex.wallet://detail/flowcardbook?type=2");
		assertTrue(Screens.await(() -> Screens.text(book).contains("电信100M流量卡")));
	}

	@Test
	public void myCardsMyListingsAndACardStillWorkAfterARotation() {
		State.User user = Screens.logIn(0);
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "移动300M流量卡", "示例商城", 300, 1, 3, 20);
		FlowCardEndpoints.list(user, card, 30, 1);
		// Each screen is rotated before use, so the checks run on the recreated activity after it
		// loads again.
		Activity cards = Screens.rotate(Screens.route("com.garnevex.wallet://detail/myflow_card"));
		((ViewPager) cards.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(Screens.await(() -> Screens.text(cards).contains("30星币")));
		Activity sales = Screens.rotate(Screens.route("com.garnevex.wallet://sec/myFlowcardSale"));
		assertTrue(Screens.await(() -> Screens.text(sales).contains("30星币")));

		Activity detail = Screens.rotate(openCard());
		detail.findViewById(R.id.btn_exchange).performClick();
		assertTrue(Screens.await(() -> remain(card) == 1));
		TextView count = (TextView) detail.findViewById(R.id.tv_card_count);
		assertTrue(Screens.await(() -> count.getText().toString().equals("1")));
	}

	@Test
	public void listingForSaleChecksThePriceAndTheListingShowsOnSale() {
		State.User user = Screens.logIn(0);
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "联通1G流量卡", "示例商城", 1000, 3, 4, 20);
		Activity detail = openCard();
		((ViewPager) detail.findViewById(R.id.details)).setCurrentItem(1);
		// The sale page is the detail pager's second page.
		View sale = page(detail, R.id.details, R.id.btn_launch);
		EditText price = (EditText) sale.findViewById(R.id.tv_price);
		// An empty price is refused. Typing 15, below the minimum of 20, shows the minimum-price
		// layout and is refused on submit.
		sale.findViewById(R.id.btn_launch).performClick();
		assertEquals("请输入转让单价！", Screens.toast());
		price.setText("15");
		assertEquals(View.VISIBLE, sale.findViewById(R.id.min_price_layout).getVisibility());
		sale.findViewById(R.id.btn_launch).performClick();
		assertEquals("转让单价不能小于20星币", Screens.toast());
		price.setText("25");
		// 25 per card with the count raised from 1 to 2 gives 50. The listing takes 2 of the 4
		// cards, leaving remain at 2.
		sale.findViewById(R.id.increase_no).performClick();
		assertEquals("50", Screens.text(sale, R.id.tv_total_price));
		sale.findViewById(R.id.btn_launch).performClick();
		assertTrue(Screens.await(() -> remain(card) == 2));
		assertEquals("0", Screens.started("/orderResult").getStringExtra("result"));

		Activity cards = Screens.route("com.garnevex.wallet://detail/myflow_card");
		((ViewPager) cards.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(Screens.await(() -> Screens.text(cards).contains("2张")));
		assertTrue(Screens.text(cards).contains("50星币"));
	}

	@Test
	public void giftingChecksThePhoneSendsTheLinkBySmsAndGivesTheCard() {
		State.User user = Screens.logIn(0);
		// The friend is a second user who never logs in and only receives the card.
		State.User friend = Screens.user("", 0);
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "移动200M流量卡", "示例商城", 200, 1, 2, 5);
		Activity detail = openCard();
		((ViewPager) detail.findViewById(R.id.details)).setCurrentItem(2);
		// The gift page is built only after the pager moves to it, hence the wait before looking
		// it up.
		Screens.await(() -> page(detail, R.id.details, R.id.btn_gift) != null);
		View gift = page(detail, R.id.details, R.id.btn_gift);
		EditText phone = (EditText) gift.findViewById(R.id.tv_phone);
		// A number starting with 2 is refused both while typing and on tap.
		phone.setText("23800001111");
		assertEquals("手机号码格式有误", Screens.toast());
		gift.findViewById(R.id.btn_gift).performClick();
		assertEquals("请输入正确的手机号码！", Screens.toast());
		// the refused number sent nothing, so the button takes the corrected one
		phone.setText(friend.phone);
		gift.findViewById(R.id.btn_gift).performClick();
		Intent[] sent = new Intent[1];
		// Other activities may be started for result before the SMS one, so the loop drains them
		// until it reaches SENDTO. Any earlier ones are discarded.
		assertTrue(Screens.await(() -> {
			for (ShadowActivity.IntentForResult next; (next = shadowOf(detail).getNextStartedActivityForResult()) != null; ) {
				if (Intent.ACTION_SENDTO.equals(next.intent.getAction())) {
					sent[0] = next.intent;
					return true;
				}
			}
			return false;
		}));
		Intent sms = sent[0];
		assertEquals(Uri.parse("smsto:" + friend.phone), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").contains("200M流量卡"));
		assertTrue(sms.getStringExtra("sms_body").contains("/page/donate.html"));

		// Returning RESULT_OK from the SMS activity completes the gift: remain goes from 2 to 1,
		// and a card owned by the friend appears on the server.
		shadowOf(detail).receiveResult(sms, Activity.RESULT_OK, null);
		assertTrue(Screens.await(() -> remain(card) == 1));
		synchronized (WalletServer.state()) {
			boolean given = false;
			// flowCards is iterated under the lock because server threads may change it.
			for (Map<String, Object> c : WalletServer.state().flowCards) {
				given |= Integer.valueOf(friend.customerId).equals(c.get("customerId"));
			}
			assertTrue(given);
		}
		TextView count = (TextView) detail.findViewById(R.id.tv_card_count);
		assertTrue(Screens.await(() -> count.getText().toString().equals("1")));
	}

	@Test
	public void takingAListingOffSaleReturnsTheCards() {
		State.User user = Screens.logIn(0);
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "移动1G流量卡", "示例商城", 1000, 1, 5, 20);
		// Two cards are listed at 30 each, so the row shows 60 coins and 2 cards. Taking the
		// listing off sale returns both, and remain is back to 5.
		FlowCardEndpoints.list(user, card, 30, 2);
		Activity sales = Screens.route("com.garnevex.wallet://sec/myFlowcardSale");
		assertTrue(Screens.await(() -> Screens.text(sales).contains("60星币")));
		assertTrue(Screens.text(sales).contains("2张"));
		sales.findViewById(R.id.btn_putoff).performClick();
		assertTrue(Screens.await(() -> "下架成功".equals(Screens.toast())));
		assertEquals(5, remain(card));
		assertTrue(Screens.await(() -> !Screens.text(sales).contains("60星币")));
	}

	@Test
	public void aRecycledRowOfMyListingsShowsAndUpdatesItsOwnCard() {
		State.User user = Screens.logIn(0);
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "移动1G流量卡", "示例商城", 1000, 1, 5, 20);
		Map<String, Object> old = FlowCardEndpoints.list(user, card, 30, 1);
		FlowCardEndpoints.list(user, card, 40, 1);
		ListView list = myListings(old);
		// the list scrolls one row view from the old listing to the one updated today and back
		View row = Screens.row(list, 0);
		// The row view bound to position 0, the listing moved two days back, is reused below to
		// bind the other listing and then to bind position 0 again.
		TextView update = (TextView) row.findViewById(R.id.btn_refresh);
		// Binding position 1 into the same view is how ListView recycles rows on scroll. That
		// listing was updated today, so the label reads as updated, and performClick returns false
		// because the view has no click listener.
		list.getAdapter().getView(1, row, list);
		assertEquals("已更新", update.getText().toString());
		assertFalse(update.performClick());
		// Binding position 0 again restores the active label. Its tap reaches the server and moves
		// old's refresh_time to at least the tap time.
		list.getAdapter().getView(0, row, list);
		assertEquals("更新", update.getText().toString());
		long tapped = System.currentTimeMillis();
		Screens.click(update);
		assertTrue(Screens.await(() -> "更新成功".equals(Screens.toast())));
		synchronized (WalletServer.state()) {
			assertTrue((Long) old.get("refresh_time") >= tapped);
		}
	}

	@Test
	public void takingAListingOffSaleWhileTheUpdatedListIsStillLoadingDropsItsRow() {
		State.User user = Screens.logIn(0);
		Map<String, Object> unicom = FlowCardEndpoints.addCard(user, "联通400M流量卡", "示例商城", 400, 2, 2, 20);
		Map<String, Object> telecom = FlowCardEndpoints.addCard(user, "电信700M流量卡", "示例商城", 700, 3, 2, 20);
		Map<String, Object> old = FlowCardEndpoints.list(user, unicom, 30, 1);
		FlowCardEndpoints.list(user, telecom, 50, 1);
		ListView list = myListings(old);
		// from here on the server holds each reply of the on-sale list until the test lets it go, and
		// answers other calls meanwhile
		List<boolean[]> held = new CopyOnWriteArrayList<boolean[]>();
		// The original endpoint is kept so finally can put it back, and the new handler builds its
		// reply through it.
		WalletServer.Endpoint mySaled = WalletServer.endpoint("flowcard/mySaled");
		WalletServer.on("flowcard/mySaled", call -> {
			Map<String, Object> reply = mySaled.answer(call);
			// Only calls whose status param is "0" wait for release. Any other call's gate starts
			// open, but every gate is added to held, so held counts all replies.
			boolean[] gate = {!"0".equals(call.param("status"))};
			held.add(gate);
			while (!gate[0]) {
				// wait() needs the calling thread to hold the state monitor, and gives it up until
				// release's notifyAll.
				WalletServer.state().wait();
			}
			return reply;
		});
		try {
			// The update reloads the on-sale list, and that reply becomes the first held gate.
			Screens.click(Screens.row(list, 0).findViewById(R.id.btn_refresh));
			assertTrue(Screens.await(() -> "更新成功".equals(Screens.toast()) && held.size() == 1));
			// Taking row 1 off sale starts a second reload while the first reply is still held.
			Screens.click(Screens.row(list, 1).findViewById(R.id.btn_putoff));
			assertTrue(Screens.await(() -> "下架成功".equals(Screens.toast())));
			assertTrue(Screens.await(() -> held.size() == 2));
			// Replies are released in request order. The first marks row 0 as updated with two
			// rows still shown, and the second leaves one row, the unicom card.
			release(held.get(0));
			assertTrue(Screens.await(() -> "已更新".equals(Screens.text(Screens.row(list, 0), R.id.btn_refresh))));
			release(held.get(1));
			assertTrue(Screens.await(() -> Screens.rows(list) == 1));
			assertTrue(Screens.text((Activity) list.getContext()).contains("联通400M流量卡"));
		} finally {
			// Restoring the endpoint and opening every gate keeps server threads from staying
			// blocked after a failed assertion.
			WalletServer.on("flowcard/mySaled", mySaled);
			held.forEach(FlowCardTest::release);
		}
	}

	@Test
	public void aRecycledRowOfMyBoughtCardsShowsItsOwnOrderState() {
		State.User seller = Screens.user("", 0);
		Map<String, Object> card = FlowCardEndpoints.addCard(seller, "移动100M流量卡", "示例商城", 100, 1, 2, 10);
		Map<String, Object> launch = FlowCardEndpoints.list(seller, card, 10, 2);
		// The buyer logs in last, so the screens act as the buyer.
		State.User buyer = Screens.logIn(100);
		Map<String, Object> other = FlowCardEndpoints.buy(buyer, (Integer) launch.get("launch_id"), 1);
		synchronized (WalletServer.state()) {
			// One purchase is forced to status 0. Its row carries the order-closed text, and the
			// other row has no order text at all.
			other.put("status", 0);
		}
		FlowCardEndpoints.buy(buyer, (Integer) launch.get("launch_id"), 1);
		Activity cards = Screens.route("com.garnevex.wallet://sec/myFlowcardBuied");
		ListView list = (ListView) cards.findViewById(android.R.id.list);
		assertTrue(Screens.await(() -> Screens.rows(list) == 2));
		View row = Screens.row(list, 0);
		assertFalse(Screens.texts(row, '|').contains("订单"));
		list.getAdapter().getView(1, row, list);
		// texts joins the row's texts with '|', so "订单关閉|"-style matches require that text to end
		// one view's text. Recycling row 0's view into position 1 has to replace the state line,
		// not keep it.
		assertTrue(Screens.texts(row, '|'), Screens.texts(row, '|').contains("订单关闭|"));
	}

	@Test
	public void aBoughtCardIsPaidWithCoinsAndOpensTheCard() {
		State.User seller = Screens.user("", 0);
		Map<String, Object> card = FlowCardEndpoints.addCard(seller, "电信500M流量卡", "示例商城", 500, 2, 3, 10);
		State.User buyer = Screens.logIn(100);
		// 3 cards are listed at 12 coins and 2 are bought, so the row shows 12 × 2 = 24.
		ListView list = boughtCards(seller, card, 12, 3, buyer, 2);
		assertTrue(Screens.text((Activity) list.getContext()).contains("24星币"));
		tapFirst(list);
		Activity order = Screens.follow(Screens.started("/flowcardBuiedDetail"));
		assertTrue(Screens.text(order).contains("您的订单还未支付"));
		assertEquals(View.VISIBLE, order.findViewById(R.id.btn_buy).getVisibility());
		order.findViewById(R.id.btn_buy).performClick();
		assertTrue(Screens.await(() -> "购买成功".equals(Screens.toast())));
		// 100 - 24 = 76 left for the buyer, and 0 + 24 = 24 for the seller.
		assertEquals(76, buyer.coin);
		assertEquals(24, seller.coin);
		Intent next = Screens.started("/flowcardDetail");
		// Paying forwards to the card detail, whose CardProduct in "_data" holds the 2 cards
		// bought.
		assertEquals(2, ((CardProduct) next.getSerializableExtra("_data")).getRemain().intValue());
	}

	@Test
	public void payingWithoutEnoughCoinsShowsTheFailure() {
		State.User seller = Screens.user("", 0);
		Map<String, Object> card = FlowCardEndpoints.addCard(seller, "联通300M流量卡", "示例商城", 300, 3, 1, 10);
		State.User buyer = Screens.logIn(10);
		// 40 coins against a balance of 10 is refused: the result is "1" and the balance stays at
		// 10.
		tapFirst(boughtCards(seller, card, 40, 1, buyer, 1));
		Activity order = Screens.follow(Screens.started("/flowcardBuiedDetail"));
		order.findViewById(R.id.btn_buy).performClick();
		assertTrue(Screens.await(() -> "没有足够的星币".equals(Screens.toast())));
		assertEquals("1", Screens.started("/orderResult").getStringExtra("result"));
		assertEquals(10, buyer.coin);
	}

	@Test
	public void theBoughtAndSoldRowsOfTheCardLedgerOpenTheirOrders() {
		State.User seller = Screens.logIn(0);
		Map<String, Object> card = FlowCardEndpoints.addCard(seller, "移动2G流量卡", "示例商城", 2000, 1, 2, 10);
		Map<String, Object> launch = FlowCardEndpoints.list(seller, card, 50, 2);
		State.User buyer = Screens.logIn(100);
		// The buyer logs in second, so the ledger opened next is the buyer's. The ledger's order
		// number is "T" plus the trade id.
		String orderNo = "T" + FlowCardEndpoints.buy(buyer, (Integer) launch.get("launch_id"), 1).get("trade_id");
		Activity book = Screens.route("com.garnevex.wallet://detail/flowcardbook");
		ListView bought = (ListView) page(book, R.id.pager, android.R.id.list).findViewById(android.R.id.list);
		tapFirst(bought);
		Intent buyDetail = Screens.started("/flowcardbuyDetail");
		assertEquals(orderNo, buyDetail.getStringExtra("orderNo"));
		Activity detail = Screens.follow(buyDetail);
		assertTrue(Screens.await(() -> Screens.text(detail).contains(orderNo)));
		// The order is already paid, so the buy button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_buy).getVisibility());

		// Swapping in the seller's token shows the seller's ledger, whose second page lists sales.
		UserUtils.getInstance().setToken(seller.token);
		Activity sellerBook = Screens.route("com.garnevex.wallet://detail/flowcardbook");
		((ViewPager) sellerBook.findViewById(R.id.pager)).setCurrentItem(1);
		// After setCurrentItem(1), the sold list is read from the pager's child at index 1.
		ListView sold = (ListView) ((ViewGroup) sellerBook.findViewById(R.id.pager)).getChildAt(1).findViewById(android.R.id.list);
		tapFirst(sold);
		Activity sellDetail = Screens.follow(Screens.started("/flowcardsellDetail"));
		assertTrue(Screens.await(() -> Screens.text(sellDetail).contains(orderNo)));
	}

	@Test
	public void theTransferResultLeadsToMyListingsAndMyCards() {
		Screens.logIn(0);
		Activity result = Screens.route("com.garnevex.wallet://sec/launchResult");
		// btn_log routes to my listings and btn_play to my cards, each checked through the "_path"
		// extra of the started intent.
		result.findViewById(R.id.btn_log).performClick();
		Intent listings = shadowOf(result).getNextStartedActivity();
		assertEquals("/myFlowcardSale", listings.getStringExtra("_path"));
		assertNotNull(Screens.follow(listings));
		result.findViewById(R.id.btn_play).performClick();
		assertEquals("/myFlowcard", shadowOf(result).getNextStartedActivity().getStringExtra("_path"));
	}
}
