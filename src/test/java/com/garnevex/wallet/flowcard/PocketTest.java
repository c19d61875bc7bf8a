/*
 * Drives the pocket screen, the QR-scan entry and ticket redemption against the test server that
 * setUp starts before each test. Each test logs in a user with a starting coin balance and seeds
 * cards or tickets through FlowCardEndpoints. It then clicks through the real activities and reads
 * the resulting views, toasts and the user's server-side coin count.
 */
package com.garnevex.wallet.flowcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.module.main.ScanQrcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import walletserver.FlowCardEndpoints;
import walletserver.State;

/** My pocket, adding a card by scanning, redeeming a ticket code. */
@RunWith(RobolectricTestRunner.class)
public class PocketTest {
	/**
	 * Static counter that gives every ticket added in one run its own code: TK0, then TK1, and so
	 * on.
	 */
	private static int tickets = 0;

	@Before
	public void setUp() {
		Screens.server();
	}

	/** The pocket as the side menu's pocket entry opens it. */
	private static Activity pocket() {
		// Opening the pocket through the home screen's menu entry, rather than by routing to it,
		// also checks that the entry starts the /myPocket screen.
		Activity home = Screens.view("com.garnevex.wallet://main");
		home.findViewById(R.id.menu_user_pocket).performClick();
		return Screens.follow(Screens.started("/myPocket"));
	}

	/** The screen of this class that the activity started for a result. */
	private static Intent startedForResult(Activity from, String className) {
		// Drains the activity's queue of started-for-result intents until one names the class.
		// Intents passed over are consumed, and null comes back when none matches.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
			if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) {
				return next.intent;
			}
		}
		return null;
	}

	@Test
	public void thePocketCountsMyCardsAndOpensThem() {
		State.User user = Screens.logIn(260);
		Map<String, Object> card = FlowCardEndpoints.addCard(user, "移动500M流量卡", "示例商城", 500, 1, 5, 20);
		FlowCardEndpoints.list(user, card, 20, 2);
		Activity pocket = pocket();
		TextView held = (TextView) pocket.findViewById(R.id.flow_card_count);
		// The held count arrives from the server after the screen opens, so it is awaited before
		// the other fields are read.
		assertTrue(Screens.await(() -> held.getText().toString().equals("3")));
		assertEquals("2", Screens.text(pocket, R.id.sale_card_count));
		assertEquals("260星币", Screens.text(pocket, R.id.user_coin));
		pocket.findViewById(R.id.pocket_my_flow_card).performClick();
		Activity cards = Screens.follow(Screens.started("/myFlowcard"));
		assertTrue(Screens.await(() -> Screens.text(cards).contains("移动500M流量卡")));
	}

	@Test
	public void aScannedCodeFromThePocketOrTheMenuIsNotRecognised() {
		Screens.logIn(0);
		Activity pocket = pocket();
		pocket.findViewById(R.id.add_flow_card).performClick();
		Intent scan = startedForResult(pocket, ScanQrcodeActivity.class.getName());
		assertTrue(Screens.text(Screens.follow(scan)).contains("添加卡券"));
		// An OK result with an empty intent carries no scanned text, and the pocket must answer it
		// with the unrecognised-code toast.
		shadowOf(pocket).receiveResult(scan, Activity.RESULT_OK, new Intent());
		assertEquals("未被识别的二维码！", Screens.toast());
		// Cleared so that the next check reads the toast from the menu path, not the one just
		// shown.
		ShadowToast.reset();

		Activity home = Screens.view("com.garnevex.wallet://main");
		ListView menu = (ListView) home.findViewById(R.id.main_menu_list);
		// Row 4 of the side menu is taken as the scan entry, so reordering the menu breaks this
		// path.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		Intent fromMenu = startedForResult(home, ScanQrcodeActivity.class.getName());
		shadowOf(home).receiveResult(fromMenu, Activity.RESULT_OK, new Intent());
		assertEquals("未被识别的二维码！", Screens.toast());
	}

	@Test
	public void aTicketCodeGivesCoinsOnceAndShowsWhereTheyCameFrom() {
		State.User user = Screens.logIn(5);
		String code = "TK" + (tickets++);
		FlowCardEndpoints.addTicket(code, "示例商城", "新春红包", 50);
		Activity ticket = Screens.route("com.garnevex.wallet://detail/ticket");
		EditText input = (EditText) ticket.findViewById(R.id.ticket_form);
		// Spaces alone count as no code and get the empty-code toast.
		input.setText("   ");
		ticket.findViewById(R.id.ticket_submit).performClick();
		assertEquals("请输入券号", Screens.toast());

		input.setText(code);
		ticket.findViewById(R.id.ticket_submit).performClick();
		// The 5 starting coins plus the ticket's 50 give 55, and the field is cleared after a
		// success.
		assertTrue(Screens.await(() -> user.coin == 55 && input.getText().length() == 0));
		Activity result = Screens.follow(Screens.started("/ticketResult"));
		assertTrue(Screens.text(result), Screens.text(result).contains("您通过 示例商城 的 新春红包 活动获得50个星币。"));
		// Without a coin count in the link, the result page shows 0 coins.
		Activity bare = Screens.route("com.garnevex.wallet://sec/ticketResult?creator=示例商城&title=新春红包");
		assertTrue(Screens.text(bare).contains("活动获得0个星币。"));

		ShadowToast.reset();
		input.setText(code);
		ticket.findViewById(R.id.ticket_submit).performClick();
		// The same code a second time is refused, and the balance stays at 55.
		assertTrue(Screens.await(() -> "兑换失败，请检查兑换码".equals(Screens.toast())));
		assertEquals(55, user.coin);
	}
}
