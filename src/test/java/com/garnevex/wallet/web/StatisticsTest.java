/*
 * Robolectric tests check usage statistics. Opening WebViewActivity writes rows to StatisticsDao;
 * opening the home screen uploads them, and the server collects them in WebEndpoints.RECORDS. Then
 * the local rows are removed. rows sums the local counts for a key, and uploaded looks for one
 * matching row on the server.
 */
package com.garnevex.wallet.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.garnevex.wallet.Screens;
import com.garnevex.wallet.dao.StatisticsDao;
import com.garnevex.wallet.model.db.StatisticsModel;
import com.garnevex.wallet.module.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import walletserver.State;
import walletserver.WebEndpoints;
import walletserver.WalletServer;

/** Usage statistics: rows recorded by opening screens, uploaded by the home screen and then removed. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	private static int rows(String key) {
		// Sums the counts of every row with this key, whatever the action.
		int count = 0;
		for (StatisticsModel row : StatisticsDao.getAll()) {
			count += key.equals(row.getKey()) ? row.getCount() : 0;
		}
		return count;
	}

	private static boolean uploaded(String key, String action, int count, int customerId) {
		// The server state's monitor is held while RECORDS is scanned, because the upload fills it
		// from the server side.
		synchronized (WalletServer.state()) {
			for (Map<String, Object> row : WebEndpoints.RECORDS) {
				// The count is compared as an Integer and customerId as a String, the types the
				// uploaded rows carry.
				if (key.equals(row.get("key")) && action.equals(row.get("action"))
						&& Integer.valueOf(count).equals(row.get("count"))
						&& String.valueOf(customerId).equals(row.get("customerId"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void openingAPageTwiceCountsOneRowThatTheHomeScreenUploadsAndRemoves() {
		State.User user = Screens.logIn(0);
		String url = WalletServer.page("mission");
		// the key is scheme://host/path of the page's address, without its port
		String key = url.replaceFirst(":\\d+/", "/");
		for (int i = 0; i < 2; i++) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("url", url);
			ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent);
			// Each open runs the whole lifecycle, from creation to destruction.
			page.setup().pause().stop().destroy();
		}
		// Two opens each count action 0 and action 1: 2 + 2 = 4 under one key.
		assertEquals(4, rows(key));

		Screens.view("com.garnevex.wallet://main");
		assertTrue(Screens.await(() -> rows(key) == 0));
		// The upload sends one row per action, each with count 2.
		assertTrue(uploaded(key, "0", 2, user.customerId));
		assertTrue(uploaded(key, "1", 2, user.customerId));
	}
}
