/*
 * Robolectric tests drive the invite screens against the in-process WalletServer. Each test seeds
 * users and invite records straight into WalletServer.state(), logs a user in through Screens,
 * opens a screen by its app URI or by intent, then waits for the rendered text, toasts or dialogs
 * to show the server's data. The apprentice helper writes invite rows directly, so counts and coin
 * totals come from those rows. Only the code-entry tests go through the submit flow and its server
 * checks.
 */
package com.garnevex.wallet.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.model.ShareContent;
import com.garnevex.wallet.module.user.invite.InviteActivity;
import com.garnevex.wallet.module.user.invite.InviteListActivity;
import com.garnevex.wallet.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import walletserver.Json;
import walletserver.State;
import walletserver.WalletServer;

/** The invite screen, apprentices, entering an invite code, the account-changed reload. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	@Before
	public void setUp() {
		// Runs before every test; elsewhere in these tests its return value serves as the server's
		// base address.
		Screens.server();
	}

	/**
	 * Writes an invite row linking the apprentice to the master with the given coin reward,
	 * stamped with the current time, as if the code had already been accepted.
	 */
	private static void apprentice(State.User master, State.User apprentice, int coin) {
		WalletServer.state().invites.add(Json.obj("master", master.customerId, "apprentice", apprentice.customerId,
				"coin", coin, "time", System.currentTimeMillis()));
	}

	/**
	 * The cast assumes the invite URI always resolves to InviteActivity.
	 */
	private static InviteActivity inviteScreen() {
		return (InviteActivity) Screens.route("com.garnevex.wallet://invite");
	}

	@Test
	public void inviteScreenShowsEarningsAndApprenticesWhoListWithTheirCoins() {
		State.User master = Screens.logIn(Screens.user("师父", 100));
		// The two apprentices earn 30 and 20 coins, so the screen's earnings total must be 30 + 20
		// = 50, which the wait below checks before the rest of the text is read.
		apprentice(master, Screens.user("大徒弟", 100), 30);
		// This apprentice has an empty nickname, which the list later shows as a phone number.
		apprentice(master, Screens.user("", 100), 20);
		InviteActivity invite = inviteScreen();
		assertTrue(Screens.await(() -> Screens.text(invite).contains("50星币")));
		String shown = Screens.text(invite);
		// The apprentice count: two rows were seeded.
		assertTrue(shown, shown.contains("2个"));
		assertTrue(shown, shown.contains("10%收入奖励"));
		assertTrue(shown, shown.contains("邀请码：" + master.inviteCode));
		// the share sheet shares the server's text and the invite page on the web host, linked to the user
		invite.findViewById(R.id.invite_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sms).performClick();
		// shareInfo is a private field, read by reflection after the share sheet's SMS item has
		// been clicked.
		ShareContent shared = ReflectionHelpers.getField(invite, "shareInfo");
		assertEquals("邀请好友赚流量", shared.getTitle());
		assertTrue(shared.getContent().contains(master.inviteCode));
		String link = shared.getUrlWithCustomerId();
		// The link must end with the customerId parameter, so that parameter is always the last
		// one in the query.
		assertTrue(link, link.startsWith(WalletServer.page("invite") + "?") && link.endsWith("customerId=" + master.customerId));

		invite.findViewById(R.id.invite_item_tuhao_layout).performClick();
		// Robolectric only records the started intent; Screens.follow launches the activity from
		// it.
		Intent next = shadowOf(invite).getNextStartedActivity();
		assertEquals(InviteListActivity.class.getName(), next.getComponent().getClassName());
		Activity list = Screens.follow(next);
		assertTrue(Screens.await(() -> Screens.text(list).contains("+30星币")));
		shown = Screens.text(list);
		assertTrue(shown, shown.contains("大徒弟"));
		// A blank nickname shows the apprentice's phone number instead.
		assertTrue(shown, shown.contains("+20星币"));
		// The blank-nickname apprentice was the last user added, so its phone number must appear
		// in that row.
		assertTrue(shown, shown.contains(WalletServer.state().users.get(WalletServer.state().users.size() - 1).phone));
		// Page 1 is kept under the user's token, where the list reads it back the next time.
		assertNotNull(SharedPrefsCache.getInstance().getString("TASK_INVITE_LIST" + master.token));
	}

	@Test
	public void aUserWithoutApprenticesSeesTheEmptyList() {
		Screens.logIn(Screens.user("新人", 100));
		// The list is opened by a plain intent for a user who has no invite rows.
		Activity list = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), InviteListActivity.class));
		View empty = list.findViewById(R.id.empty_invite_list);
		assertTrue(Screens.await(() -> empty.getVisibility() == View.VISIBLE));
		assertTrue(Screens.text(list).contains("您还没有收徒弟哦"));
	}

	@Test
	public void aListRefusedToAnExpiredSessionLoadsOnThePullAfterLoggingInAgain() {
		// The master is created but not logged in; the token below is set by hand instead.
		State.User master = Screens.user("师父", 100);
		apprentice(master, Screens.user("大徒弟", 100), 30);
		UserUtils.getInstance().setToken("expired");
		Activity list = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), InviteListActivity.class));
		// A refused session surfaces only as the generic network-error toast.
		assertTrue(Screens.await(() -> "网络错误，请检查网络连接".equals(Screens.toast())));
		Screens.logIn(master);
		// Logging in and then pulling to refresh must load the list on the same, already open
		// activity.
		Screens.pull((SwipeRefreshLayout) list.findViewById(R.id.invite_list_swipelayout));
		assertTrue(Screens.await(() -> Screens.text(list).contains("+30星币")));
	}

	@Test
	public void enteringTheMastersCodeMakesAnApprenticeAndTheInviteScreenReloads() {
		State.User master = Screens.user("师父", 100);
		State.User me = Screens.logIn(Screens.user("徒弟", 100));
		InviteActivity invite = inviteScreen();
		// Zero apprentices for the new user.
		assertTrue(Screens.await(() -> Screens.text(invite).contains("0个")));
		// The menu entry to the code screen shows while this user has no master yet.
		assertEquals(View.VISIBLE, invite.abMenuView.getVisibility());
		invite.abMenuView.performClick();
		Intent route = shadowOf(invite).getNextStartedActivity();
		assertEquals(Uri.parse("com.garnevex.wallet://detail/inviteCode"), route.getData());
		Activity enter = Screens.follow(route);

		((EditText) enter.findViewById(R.id.account_invite_enter_form)).setText(" " + master.inviteCode + " ");
		// The code was typed with surrounding spaces, so a match here shows that the input is
		// trimmed before it is sent.
		enter.findViewById(R.id.account_invite_enter_btn_submit).performClick();
		String success = "提交邀请码成功，您已经成功完成拜师！";
		// The dialog message is a CharSequence, hence String.valueOf before comparing.
		assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The newest invite row must be the one this submission created.
		Map<?, ?> record = WalletServer.state().invites.get(WalletServer.state().invites.size() - 1);
		assertEquals(master.customerId, record.get("master"));
		assertEquals(me.customerId, record.get("apprentice"));

		// The broadcast the code screen sent reloads the invite screen: the menu goes once a master is set.
		assertTrue(Screens.await(() -> invite.abMenuView.getVisibility() == View.GONE));
		// The client also keeps the code it filled in.
		assertEquals(master.inviteCode, UserUtils.getInstance().getInviteCodeFilled());
		// Confirming the success dialog finishes the code screen.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(enter::isFinishing));
	}

	@Test
	public void theCodeScreenRefusesEmptyOwnUnknownAndApprenticeCodes() {
		State.User me = Screens.logIn(Screens.user("师父", 100));
		State.User mine = Screens.user("徒弟", 100);
		// This user is already the master of mine, so mine's code must be refused.
		apprentice(me, mine, 0);
		Activity enter = Screens.route("com.garnevex.wallet://detail/inviteCode");
		EditText code = (EditText) enter.findViewById(R.id.account_invite_enter_form);
		View submit = enter.findViewById(R.id.account_invite_enter_btn_submit);
		// The count is taken before the attempts, so the last check proves that none of them added
		// a row.
		int invites = WalletServer.state().invites.size();

		// Input made only of spaces counts as empty; the toast is checked without waiting, so this
		// check happens on the client.
		code.setText("   ");
		submit.performClick();
		assertEquals("请输入邀请码", Screens.toast());
		// The user's own code in lower case is still recognised as their own, so this client-side
		// comparison ignores case.
		code.setText(me.inviteCode.toLowerCase());
		submit.performClick();
		assertEquals("请勿填写您自己的邀请码", Screens.toast());
		// Unknown codes are judged by the server, hence the wait.
		code.setText("NOPE404");
		submit.performClick();
		assertTrue(Screens.await(() -> "提交失败：邀请码不存在".equals(Screens.toast())));
		// The server also refuses a code belonging to this user's own apprentice.
		code.setText(mine.inviteCode);
		submit.performClick();
		assertTrue(Screens.await(() -> "该邀请码不可用".equals(Screens.toast())));
		assertEquals(invites, WalletServer.state().invites.size());
	}
}
