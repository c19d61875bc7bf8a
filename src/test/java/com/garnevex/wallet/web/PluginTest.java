/*
 * Robolectric tests call web pages' plugins through the Cordova native bridge using WebPages.exec.
 * They compare the callback text (ok flag, status, arguments, keep flag) and the side effects:
 * server coins, the client's coin total, statistics rows, toasts and finishing the page. result
 * cuts a callback down to its ok flag and first argument, for answers whose text varies. The
 * TitledWebView shadow makes the pages load completely.
 */
package com.garnevex.wallet.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnevex.wallet.Screens;
import com.garnevex.wallet.dao.StatisticsDao;
import com.garnevex.wallet.model.db.StatisticsModel;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import walletserver.State;
import walletserver.WalletServer;

/** The pages' plugins (GerneralPlugin, RequestPlugin, SharePlugin), called through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.TitledWebView.class)
public class PluginTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	/** The callback's message: ok or not, and the one argument the page's function gets. */
	private static JSONArray result(String callback) throws Exception {
		// Splitting into at most three parts keeps the commas inside the arguments together. For
		// example, true,1,["OK"],false); becomes "true", "1" and ["OK"],false); then the arguments
		// ["OK"] give [true, "OK"].
		String[] parts = callback.split(",", 3);
		// lastIndexOf cuts at the final ",false);", so the same text inside the payload can't end
		// the arguments early.
		String args = parts[2].substring(0, parts[2].lastIndexOf(",false);"));
		return new JSONArray().put(Boolean.parseBoolean(parts[0])).put(new JSONArray(args).get(0));
	}

	@Test
	public void generalPlugin_toastShowsTheMessage_quitClosesThePage_unknownActionsFail() throws Exception {
		Activity page = Screens.route(WalletServer.page("signin"));
		assertEquals("true,1,[\"OK\"],false);", WebPages.exec(page, "GerneralPlugin", "toast", "[\"签到成功\"]"));
		assertEquals("签到成功", Screens.toast());
		// Success answers status 1 with ["OK"]; an unknown action answers status 7.
		assertEquals("false,7,[\"Invalid action\"],false);", WebPages.exec(page, "GerneralPlugin", "fly", "[]"));
		assertEquals("true,1,[\"OK\"],false);", WebPages.exec(page, "GerneralPlugin", "quit", "[]"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void requestPlugin_reachesTheServerAndHandsItsAnswerBack() throws Exception {
		// The user starts with 5 coins; a sign-in worth 10 makes 5 + 10 = 15, on the server and in
		// the client's stored total.
		State.User user = Screens.logIn(5);
		Activity page = Screens.route(WalletServer.page("signin"));
		String signin = Screens.server() + "/api/activity/signin";

		JSONArray ok = result(WebPages.exec(page, "RequestPlugin", "request", new JSONArray()
				.put(signin).put("post").put("{}").toString()));
		assertEquals(true, ok.get(0));
		assertEquals(10, ((JSONObject) ok.get(1)).getJSONObject("data").getInt("coin"));
		assertEquals(15, user.coin);
		assertEquals(15, UserUtils.getInstance().getCoinTotal());

		// A second sign-in is refused with code 405, and the coins stay at 15.
		JSONArray again = result(WebPages.exec(page, "RequestPlugin", "request", new JSONArray()
				.put(signin).put("post").put("{}").toString()));
		assertEquals(false, again.get(0));
		assertEquals(405, ((JSONObject) again.get(1)).getInt("code"));
		assertEquals(15, user.coin);

		// Nothing listens on port 1, so the plugin answers a failure with code 9999 and a
		// network-error message instead of throwing.
		JSONArray down = result(WebPages.exec(page, "RequestPlugin", "request", new JSONArray()
				.put("http://localhost:1/api/activity/signin").put("get").put("{}").toString()));
		assertEquals(false, down.get(0));
		assertEquals("{\"code\":9999,\"msg\":\"网络错误\"}", down.get(1).toString());
	}

	@Test
	public void sharePlugin_sharesThroughTheShareServiceAndRecordsTheShare() throws Exception {
		Screens.logIn(0);
		Activity page = Screens.route(WalletServer.page("share"));
		String args = new JSONArray().put("标题").put("内容").put(WalletServer.page("share")).put("")
				.put(false).put(false).toString();

		// The result set here applies to the next share only; the unprimed share below fails with
		// status 9 and [-1].
		UMSocialService.setNextShareResult(200);
		assertEquals("true,1,[\"OK\"],false);", WebPages.exec(page, "SharePlugin", "share", args));
		boolean recorded = false;
		for (StatisticsModel row : StatisticsDao.getAll()) {
			// Event 3 is the row the successful share records.
			recorded |= row.getEvent() == 3;
		}
		assertTrue(recorded);

		assertEquals("false,9,[-1],false);", WebPages.exec(page, "SharePlugin", "share", args));

		UMSocialService.setNextShareResult(200);
		// Setting argument 4 to true makes the share count as joining the activity, and the
		// server's 20-coin reward is shown as a toast.
		String joining = new JSONArray(args).put(4, true).toString();
		assertEquals("true,1,[\"OK\"],false);", WebPages.exec(page, "SharePlugin", "share", joining));
		assertTrue(Screens.await(() -> "分享活动参与成功，获得星币20".equals(Screens.toast())));
	}

	@Test
	public void payAction_reachesThePaymentAndStopsUnpaid() throws Exception {
		Screens.logIn(0);
		Activity page = Screens.route(WalletServer.page("launch"));
		// Arguments: 1, an order number, the amount 500 and its label. The answer is status 9 with
		// the payment's code 6001, so nothing is paid.
		String args = new JSONArray().put(1).put("R20240001").put(500).put("500星币").toString();
		assertEquals("false,9,[6001],false);", WebPages.exec(page, "GerneralPlugin", "pay", args));
	}
}
