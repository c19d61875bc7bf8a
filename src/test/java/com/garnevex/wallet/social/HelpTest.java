/*
 * Tests the help screen's questions and feedback form, the under-construction page and the home
 * screen's gift bag against the test server. Feedback the server accepts is appended to
 * SocialEndpoints.FEEDBACK. The tests read its last entry to see what was sent, and compare its
 * size to prove that nothing was. Users are created with a nickname and a coin balance and logged
 * in before the screen opens, except where a guest or an expired token is the case under test.
 */
package com.garnevex.wallet.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.bind.dialog.GiftBagDialog;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.module.user.account.AccountLoginActivity;
import com.garnevex.wallet.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import walletserver.SocialEndpoints;
import walletserver.State;

/** Help and feedback, the under-construction page, the gift bag. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	private static Activity detail(String path) {
		return Screens.route("com.garnevex.wallet://detail/" + path);
	}

	@Test
	public void helpShowsAnswersOnTapAndSendsFeedbackOnce() {
		State.User me = Screens.logIn(Screens.user("反馈", 100));
		Activity help = detail("help");
		LinearLayout faq = (LinearLayout) help.findViewById(R.id.help_list);
		// The question list is built with 28 child views, so changing the questions changes this
		// count.
		assertEquals(28, faq.getChildCount());
		View third = faq.getChildAt(4);
		third.performClick();
		TextView answer = (TextView) third.findViewById(R.id.help_content);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertTrue(answer.getText().toString().startsWith("您可以通过在客户端内完成指定任务"));

		((Spinner) help.findViewById(R.id.spinner_help_type)).setSelection(3);
		((EditText) help.findViewById(R.id.help_message)).setText("兑换太慢");
		TextView submit = (TextView) help.findViewById(R.id.btn_submit);
		submit.performClick();
		// The button shows 提交中 right after the tap, before the server replies.
		assertEquals("提交中", submit.getText().toString());
		// After a success, the button becomes a countdown that blocks another send for some
		// seconds.
		assertTrue(Screens.await(() -> submit.getText().toString().endsWith("s后才可以再次反馈哦")));
		assertEquals("阁下的宝贵意见已经处理", Screens.toast());
		Map<String, Object> sent = SocialEndpoints.FEEDBACK.get(SocialEndpoints.FEEDBACK.size() - 1);
		// The sent message is the chosen type's label, a colon, then the text: type 3 gives
		// 投诉:兑换太慢.
		assertEquals("投诉:兑换太慢", sent.get("message"));
		assertEquals(me.customerId, sent.get("customerId"));
	}

	@Test
	public void feedbackRefusedToAnExpiredSessionCanBeSentAgain() {
		State.User me = Screens.logIn(Screens.user("过期", 100));
		// The server does not accept this token, so the send fails.
		UserUtils.getInstance().setToken("expired");
		Activity help = detail("help");
		((EditText) help.findViewById(R.id.help_message)).setText("没到账");
		TextView submit = (TextView) help.findViewById(R.id.btn_submit);
		submit.performClick();
		// On failure, the button goes back to 提交 so that the same button can send again.
		assertTrue(Screens.await(() -> "提交".equals(submit.getText().toString())));
		assertEquals(help.getString(R.string.toast_unknown_error), Screens.toast());

		Screens.logIn(me);
		Screens.click(submit);
		assertTrue(Screens.await(() -> "阁下的宝贵意见已经处理".equals(Screens.toast())));
		// No type was chosen, so the spinner's first label, 建议反馈, becomes the prefix.
		assertEquals("建议反馈:没到账", SocialEndpoints.FEEDBACK.get(SocialEndpoints.FEEDBACK.size() - 1).get("message"));
	}

	@Test
	public void feedbackNeedsALoginAndSomeText() {
		UserUtils.getInstance().clearUser();
		Activity help = detail("help");
		TextView submit = (TextView) help.findViewById(R.id.btn_submit);
		// A guest is sent to login before the text is checked at all.
		submit.performClick();
		assertEquals(AccountLoginActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		Screens.logIn(Screens.user("空白", 100));
		int sent = SocialEndpoints.FEEDBACK.size();
		((EditText) help.findViewById(R.id.help_message)).setText("");
		submit.performClick();
		assertEquals("亲，您还没有说些什么哦", Screens.toast());
		assertEquals("提交", submit.getText().toString());
		((EditText) help.findViewById(R.id.help_message)).setText("   ");
		// Spaces alone count as an empty message too.
		Screens.click(submit);
		assertEquals("亲，您还没有说些什么哦", Screens.toast());
		assertEquals("提交", submit.getText().toString());
		// Neither blank attempt reached the server.
		assertEquals(sent, SocialEndpoints.FEEDBACK.size());
	}

	@Test
	public void underConstructionPageLeadsBackHome() {
		Activity page = detail("underBuild");
		assertTrue(Screens.text(page).contains("该功能正在建设中，敬请期待"));
		page.findViewById(R.id.btn_goto_main).performClick();
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// With CLEAR_TOP, the screens above an existing home screen are closed.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void theHomeScreenShowsAnUnopenedGiftBagWhichOpensOnceAndPaysItsCoins() {
		State.User me = Screens.logIn(Screens.user("礼包", 100));
		FragmentActivity home = (FragmentActivity) Screens.route("com.garnevex.wallet://main");
		// The gift-bag dialog is added after the home screen opens, so its fragment is awaited.
		assertTrue(Screens.await(() -> Screens.fragment(home, GiftBagDialog.class) != null));
		View bag = Screens.fragment(home, GiftBagDialog.class).getView();
		View opened = bag.findViewById(R.id.user_gitbag_opened);
		bag.findViewById(R.id.user_gitbag_open).performClick();
		assertTrue(Screens.await(() -> opened.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, bag.findViewById(R.id.user_gitbag_open_layout).getVisibility());
		// The 100 starting coins plus the bag's 50 give 150, both on the server and in the app's
		// local user.
		assertEquals(150, me.coin);
		assertEquals(150, UserUtils.getInstance().getCoinTotal());

		bag.findViewById(R.id.user_gitbag_open).performClick();
		// A second open is refused with the unknown-error toast and pays nothing.
		assertTrue(Screens.await(() -> home.getString(R.string.toast_unknown_error).equals(Screens.toast())));
		assertEquals(150, me.coin);
		bag.findViewById(R.id.user_gitbag_opened_more).performClick();
		// The more button opens the mission page under the test server's base address.
		assertEquals(Uri.parse(Screens.server() + "/page/mission.html"), shadowOf(home).getNextStartedActivity().getData());
	}
}
