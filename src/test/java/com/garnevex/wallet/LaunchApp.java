/*
 * Drives a first start of the app under Robolectric: it resolves the launcher intent, then steps
 * from splash to welcome pages to home and its side menu. After each step, show prints the visible
 * texts and writes a PNG. Each next screen is taken from the intent the previous one started, so
 * the steps must run in this order.
 */
package com.garnevex.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The app's start: run with `mvn -q test -Dtest=LaunchApp`. It starts the API server stand-in, boots the LAUNCHER
 * activity of the manifest, follows it as a first-time user would (splash, welcome guide, home screen, side menu), prints what
 * each screen shows and writes each as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		System.out.println("API server stand-in: " + Screens.server());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(BuildConfig.APPLICATION_ID);
		Activity splash = Screens.follow(launcher);
		show(splash, "splash");

		// Moves the main looper's clock two seconds ahead, so the splash's delayed work runs and
		// starts the welcome screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Activity welcome = Screens.next(splash);
		show(welcome, "welcome");

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.main_welcome_pager);
		// Jumps to the last guide page; only children with click listeners are clicked, and that
		// click takes the user on to home.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		Activity home = Screens.next(welcome);
		TextView coins = (TextView) home.findViewById(R.id.tv_my_coin);
		// The coin field is filled only after the server's reply, so the screenshot waits for it.
		Screens.await(() -> coins.getText().toString().endsWith("星币"));
		show(home, "home");

		((com.garnevex.wallet.module.main.MainActivity) home).getSupportActionBar().getCustomView()
				.findViewById(R.id.main_ab_icon).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(home, "menu");
	}

	private static void show(Activity activity, String name) throws Exception {
		String file = "target/" + name + ".png";
		Screens.png(activity, file);
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		System.out.println(Screens.text(activity));
	}
}
