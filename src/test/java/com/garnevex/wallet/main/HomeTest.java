/*
 * Tests the home screen, its side menu and the notification bell against the test server. Each
 * test sets up a logged-in user, a guest or saved notifications, opens the main screen by its
 * link, and then checks what the screen shows or which screen a tap starts.
 */
package com.garnevex.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.dao.NotificationDao;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.module.user.account.AccountLoginActivity;
import com.garnevex.wallet.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import walletserver.WalletServer;

/** The home screen, the side menu, the bell. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		Screens.server();
	}

	@Test
	public void homeShowsTheServersBalanceBannersAndHotList() {
		Screens.logIn(321);
		Activity home = Screens.view("com.garnevex.wallet://main");
		TextView coins = (TextView) home.findViewById(R.id.tv_my_coin);
		// The balance arrives from the server after the screen opens, so it is awaited; 321 coins
		// show as 321星币.
		assertTrue(Screens.await(() -> coins.getText().toString().equals("321星币")));
		ViewPager banners = (ViewPager) home.findViewById(R.id.adpager_head);
		// There is one banner page per banner in the server state.
		assertEquals(WalletServer.state().banners.size(), banners.getAdapter().getCount());
		assertTrue(Screens.text(home).contains((String) WalletServer.state().activities.get(0).get("name")));
	}

	@Test
	public void aGuestTappingAnEntryIsSentToLogIn() {
		// With no user, entries send the guest to login instead of opening.
		UserUtils.getInstance().clearUser();
		Activity home = Screens.view("com.garnevex.wallet://main");
		home.findViewById(R.id.main_btn_llcz).performClick();
		assertEquals("只有登录用户才能使用这个功能哦", Screens.toast());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
		// The entry's own target travels along as the redirect extra.
		assertEquals("com.garnevex.wallet://detail/exchangeList", next.getStringExtra("redirect"));
	}

	@Test
	public void sideMenuOpensWithTheUserHeaderAndItsItems() {
		Screens.logIn(Screens.user("小明", 50));
		MainActivity home = (MainActivity) Screens.view("com.garnevex.wallet://main");
		TextView coins = (TextView) home.findViewById(R.id.tv_my_coin);
		// Waits for the server's balance before opening the menu; the result of the wait is not
		// asserted.
		Screens.await(() -> coins.getText().toString().equals("50星币"));
		ListView items = (ListView) home.findViewById(R.id.main_menu_list);
		assertFalse(items.isShown());
		home.getSupportActionBar().getCustomView().findViewById(R.id.main_ab_icon).performClick();
		// Advances the main looper by one second so the menu has finished opening before isShown
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(items.isShown());
		assertEquals("小明", Screens.text(home, R.id.menu_user_nick));
		assertEquals("50", Screens.text(home, R.id.menu_user_coin));

		assertEquals(7, items.getAdapter().getCount());
		// The last of the seven items, index 6, opens settings; the click needs no row view.
		items.performItemClick(null, 6, 6);
		assertEquals(Uri.parse("com.garnevex.wallet://setting"), shadowOf(home).getNextStartedActivity().getData());
	}

	@Test
	public void bellCountsUnreadNotificationsAndOpensThem() {
		UserUtils.getInstance().setCustomerId(7);
		NotificationDao.save(100, 1, "活动", "送50星币", "", "", 1700000000L);
		NotificationDao.save(100, 2, "活动", "送30M流量", "", "", 1700000100L);
		Activity home = Screens.view("com.garnevex.wallet://main");
		View bell = ((MainActivity) home).getSupportActionBar().getCustomView().findViewById(R.id.main_ab_icon_right);
		// The badge is taken to be child 1 of the bell's parent, so this line depends on that
		// layout.
		TextView badge = (TextView) ((ViewGroup) bell.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Two saved, unread notifications give a badge of 2.
		assertEquals("2", badge.getText().toString());
		bell.performClick();
		assertEquals(Uri.parse("com.garnevex.wallet://detail/notification"),
				shadowOf(home).getNextStartedActivity().getData());
	}
}
