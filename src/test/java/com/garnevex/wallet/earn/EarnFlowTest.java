/*
 * Opens the earning page through its route and checks each of its four ViewPager tabs against the
 * server's activity list. It covers titles, first and second pages of rows, row texts, and the URL
 * a tapped row opens. earnFlow and tab are package-visible, so DownloadInstallTest reuses them to
 * reach the app tab. tab waits until the chosen tab's list holds the server's first page, so
 * callers can index rows at once. The last test marks an app as installed and expects its row to
 * open nothing and store no download.
 */
package com.garnevex.wallet.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.dao.EarnFlowDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import walletserver.EarnEndpoints;

/** The earning tabs of detail/earnFlow (apps, tasks, activities, quizzes). */
@RunWith(RobolectricTestRunner.class)
public class EarnFlowTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	/** The earning page, as the home screen's 赚流量 opens it. */
	static ViewPager earnFlow() {
		Activity detail = Screens.route("com.garnevex.wallet://detail/earnFlow");
		// The pager appears only after the page has set up, so its lookup is awaited.
		assertTrue(Screens.await(() -> detail.findViewById(R.id.pager) != null));
		return (ViewPager) detail.findViewById(R.id.pager);
	}

	/** Selects a tab and waits for its list to show the server's first page. */
	static ListView tab(ViewPager pager, int index) {
		pager.setCurrentItem(index);
		ListView[] list = new ListView[1];
		assertTrue(Screens.await(() -> {
			// The adapter and the fragment's view may not exist yet. Each is null-checked, so the
			// wait keeps polling instead of throwing.
			View page = pager.getAdapter() == null ? null
					: ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
			list[0] = page == null ? null : (ListView) page.findViewById(android.R.id.list);
			// A full first page is ACTIVITY_PAGE_SIZE rows, or every activity when the server
			// holds fewer.
			return list[0] != null && Screens.rows(list[0]) == Math.min(EarnEndpoints.ACTIVITY_PAGE_SIZE, all().size());
		}));
		return list[0];
	}

	private static List<Map<String, Object>> all() {
		return EarnEndpoints.activities();
	}

	/** Taps a row and returns the URL of the web page it opened. */
	private static String tap(ListView list, int position) throws Exception {
		Screens.tap(list, position);
		Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		// Null when the tap started no activity, as for an app that is already installed.
		return next == null ? null : URLDecoder.decode(next.getStringExtra("url"), "utf-8");
	}

	@Test
	public void theScreenHasTheFourTabs() {
		ViewPager pager = earnFlow();
		assertEquals(4, pager.getAdapter().getCount());
		Activity activity = (Activity) pager.getContext();
		String[] titles = {activity.getString(R.string.tab_earn_flow_app), activity.getString(R.string.tab_earn_flow_task),
				activity.getString(R.string.tab_earn_flow_activity), activity.getString(R.string.tab_earn_flow_answer)};
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
		}
	}

	@Test
	public void activityTabShowsThePagePagesFurtherAndOpensTheTappedActivity() throws Exception {
		ListView list = tab(earnFlow(), 2);
		TextView title = (TextView) Screens.row(list, 0).findViewById(R.id.tv_title);
		assertEquals(all().get(0).get("name"), title.getText().toString());
		assertEquals("已有" + all().get(0).get("participant") + "人参与",
				Screens.text(Screens.row(list, 0), R.id.tv_participate));
		// Scrolling to the end loads the second page, so up to twice the page size is shown.
		Screens.scrollToEnd(list);
		assertTrue(Screens.await(() -> Screens.rows(list) == Math.min(2 * EarnEndpoints.ACTIVITY_PAGE_SIZE, all().size())));
		// Reading index 4 requires the server to hold at least five activities, and that row must
		// be on the loaded pages.
		assertEquals(all().get(4).get("name"), Screens.text(Screens.row(list, 4), R.id.tv_title));
		assertEquals(all().get(1).get("url"), tap(list, 1));
	}

	@Test
	public void taskTabPagesFurtherAndOpensTheTappedTask() throws Exception {
		ListView list = tab(earnFlow(), 1);
		Screens.scrollToEnd(list);
		assertTrue(Screens.await(() -> Screens.rows(list) == Math.min(2 * EarnEndpoints.ACTIVITY_PAGE_SIZE, all().size())));
		assertEquals(all().get(2).get("url"), tap(list, 2));
	}

	@Test
	public void quizTabShowsTheRewardAndOpensTheTappedQuiz() throws Exception {
		ListView list = tab(earnFlow(), 3);
		// A quiz row shows the activity's minCoin followed by 星币.
		assertEquals(all().get(0).get("minCoin") + "星币",
				Screens.text(Screens.row(list, 0), R.id.tv_flow));
		assertEquals(all().get(3).get("url"), tap(list, 3));
	}

	@Test
	public void anInstalledAppIsNotOfferedAgain() throws Exception {
		Map<String, Object> app = all().get(1);
		PackageInfo installed = new PackageInfo();
		installed.packageName = (String) app.get("appPackage");
		// The package manager now reports this app's package as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		ListView list = tab(earnFlow(), 0);
		// Tapping the installed app opens no page, and no download row is stored.
		assertNull(tap(list, 1));
		assertTrue(EarnFlowDao.getAll().isEmpty());
	}
}
