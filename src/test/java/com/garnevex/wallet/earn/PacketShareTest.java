/*
 * Covers the red packet list and two share UIs against the WalletServer backend. Packets are added
 * server-side for a user and listed by the packet route. A packet with a remainder opens a share
 * popup; an emptied one does not. A stored token that the server refuses produces a network-error
 * toast, and pulling to refresh after logging in again loads the list. The invite page's share
 * sheet shows every platform button, and ShareHelper reports each share's result and platform to
 * its listener, with the outcome set through UMSocialService.setNextShareResult.
 */
package com.garnevex.wallet.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.model.ShareContent;
import com.garnevex.wallet.util.ShareHelper;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import walletserver.EarnEndpoints;
import walletserver.State;
import walletserver.WalletServer;

/** Red packets and their share popup; the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class PacketShareTest {
	@Before
	public void setUp() {
		Screens.server();
	}

	private static PopupWindow popup() {
		// The latest popup the application has shown, or null when none has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aPacketWithARemainderOpensItsSharePopup() {
		State.User user = Screens.logIn(0);
		// The packet with 0 is expected to show as emptied, and the one with 3 as open.
		EarnEndpoints.addPacket(user, 30, 0, "已领完的红包", "", "没有了");
		EarnEndpoints.addPacket(user, 50, 3, "分享给好友领星币", "", "快来领我的红包");
		Activity detail = Screens.route("com.garnevex.wallet://detail/packet");
		assertTrue(Screens.await(() -> detail.findViewById(android.R.id.list) != null));
		ListView list = (ListView) detail.findViewById(android.R.id.list);
		// Both packets must be listed, with the open one in row 0 even though the emptied one was
		// added first.
		assertTrue(Screens.await(() -> Screens.rows(list) == 2));

		View open = Screens.row(list, 0);
		assertEquals("50星币", Screens.text(open, R.id.packet_item_flowCount));
		assertEquals("分享给好友领星币", Screens.text(open, R.id.packet_item_desc));
		// given today
		assertTrue(Screens.text(open, R.id.packet_item_time).startsWith(new SimpleDateFormat("MM月dd日").format(new Date())));
		View emptied = Screens.row(list, 1);
		assertEquals(View.VISIBLE, emptied.findViewById(R.id.packet_item_empty).getVisibility());
		// performClick returns false when no click listener ran, so the emptied row reacts to
		// nothing and no popup appears.
		assertFalse(emptied.findViewById(R.id.packet_item_parent).performClick());
		assertNull(popup());

		assertTrue(open.findViewById(R.id.packet_item_parent).performClick());
		PopupWindow popup = popup();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("快来领我的红包", Screens.text(content, R.id.dialog_share_title));
		// A click on the popup's parent view dismisses it.
		content.findViewById(R.id.dialog_share_parent).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void aListRefusedToAnExpiredSessionLoadsOnThePullAfterLoggingInAgain() {
		State.User user = Screens.user("小红", 0);
		EarnEndpoints.addPacket(user, 50, 3, "分享给好友领星币", "", "快来领我的红包");
		// The token is replaced with one the server refuses before the list loads.
		UserUtils.getInstance().setToken("expired");
		Activity detail = Screens.route("com.garnevex.wallet://detail/packet");
		// The refused load surfaces as the generic network error toast.
		assertTrue(Screens.await(() -> "网络错误，请检查网络连接".equals(Screens.toast())));
		Screens.logIn(user);
		// The pull reloads the list with the new session, and the one packet then appears.
		Screens.pull((SwipeRefreshLayout) detail.findViewById(R.id.packet_list_swipelayout));
		ListView list = (ListView) detail.findViewById(android.R.id.list);
		assertTrue(Screens.await(() -> Screens.rows(list) == 1));
	}

	@Test
	public void theInviteShareSheetOffersEveryPlatform() {
		Screens.logIn(0);
		Activity invite = Screens.route("com.garnevex.wallet://invite");
		invite.findViewById(R.id.invite_btn).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		for (int id : new int[] {R.id.dialog_share_weixin, R.id.dialog_share_circle, R.id.dialog_share_qq,
				R.id.dialog_share_qzone, R.id.dialog_share_sina, R.id.dialog_share_sms}) {
			assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
		}
		sheet.findViewById(R.id.dialog_share_sms).performClick();
		// The main looper is idled so work posted by the SMS click runs before the sheet is
		// checked; the sheet is expected to stay open.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(sheet.isShowing());
	}

	@Test
	public void aShareFromTheSheetReportsItsResultAndLinksTheUser() {
		State.User user = Screens.logIn(0);
		Activity invite = Screens.route("com.garnevex.wallet://invite");
		List<String> results = new ArrayList<String>();
		ShareContent content = new ShareContent();
		content.setTitle("标题");
		content.setContent("正文");
		content.setUrl(WalletServer.page("share"));
		// The listener records every result with its platform, so results line up with the order
		// of clicks.
		ShareHelper.showShareDialog(invite, null, content, (result, platform) -> results.add(result + ":" + platform));
		Dialog sheet = ShadowDialog.getLatestDialog();

		// 200 is set as the next share's result, and that share is expected to report
		// RESULT_SUCCESS.
		UMSocialService.setNextShareResult(200);
		sheet.findViewById(R.id.dialog_share_circle).performClick();
		assertTrue(Screens.await(() -> results.size() == 1));
		assertEquals(ShareHelper.OnShareListener.RESULT_SUCCESS + ":" + SHARE_MEDIA.WEIXIN_CIRCLE, results.get(0));
		// After the share, the content's URL carries the logged-in user's customerId as a query
		// parameter.
		assertEquals(WalletServer.page("share") + "?customerId=" + user.customerId, content.getUrlWithCustomerId());

		// No new result is set for this share, and it is expected to report RESULT_FAILURE.
		sheet.findViewById(R.id.dialog_share_weixin).performClick();
		assertTrue(Screens.await(() -> results.size() == 2));
		assertEquals(ShareHelper.OnShareListener.RESULT_FAILURE + ":" + SHARE_MEDIA.WEIXIN, results.get(1));
	}
}
