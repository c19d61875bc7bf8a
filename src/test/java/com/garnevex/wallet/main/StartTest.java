/*
 * Tests what a launcher start does: the preferences written at start-up, the splash's delay, and
 * the choice between the welcome guide and the home screen. Robolectric's main looper is advanced
 * by hand to step past the splash's timer.
 */
package com.garnevex.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garnevex.wallet.BuildConfig;
import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.module.main.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Start-up, the splash, the welcome guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Built like the system's launcher intent and limited to this app's package, so it resolves to
	 * the app's own launch screen.
	 */
	private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(BuildConfig.APPLICATION_ID);

	@Before
	public void setUp() {
		Screens.server();
	}

	@Test
	public void startUpWritesThePushSwitchesOnce() {
		SharedPrefsCache cache = SharedPrefsCache.getInstance();
		// These are checked before any screen has started, so the values must be written when the
		// app itself starts.
		assertTrue(cache.getBoolean("SWITCH_MSG_OVERALL"));
		assertTrue(cache.getBoolean("SWITCH_MSG_GIFT"));
		assertTrue(cache.getBoolean("pref_opened"));
	}

	@Test
	public void firstRunShowsTheGuideAndItsLastPageOpensHome() {
		Activity splash = Screens.follow(launcher);
		// 2000 ms is long enough for the splash to move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Activity welcome = Screens.next(splash);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertTrue(splash.isFinishing());

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.main_welcome_pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks every built page that has a click listener; one of them starts the home screen.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunsGoStraightHome() {
		// Marks the guide as already seen; the key carries the version the guide was shown for.
		SharedPrefsCache.getInstance().put("pref_opened_welcome 1.6.0", true);
		Activity splash = Screens.follow(launcher);
		// Nothing has started at 1900 ms, but home has by 2000 ms, which places the splash delay
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
