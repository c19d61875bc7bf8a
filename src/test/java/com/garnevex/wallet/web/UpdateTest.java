/*
 * Robolectric tests of the update check. One runs it on the server's 499 answer for a client below
 * minClientVersion; the other runs it from the pending flag on the next screen opened. Both change
 * shared state and put it back in finally, so a failing assertion can't carry it into other tests.
 */
package com.garnevex.wallet.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.fragment.MainFragment;
import com.garnevex.wallet.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

/** The update check: on a 499 answer (client too old) and from the title bar's pending flag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.TitledWebView.class)
public class UpdateTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	@Test
	public void aTooOldAnswerRunsTheUpdateCheck_whichFindsNoNewVersion() {
		Screens.logIn(40);
		// Raising the minimum above the client makes the server answer 499; the finally block puts
		// back 1.0.
		WalletServer.state().minClientVersion = "2.0";
		try {
			Activity home = Screens.view("com.garnevex.wallet://main");
			// The refresh layout is the first child of MainFragment's root view.
			SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((ViewGroup) Screens.fragment(home, MainFragment.class).getView()).getChildAt(0);
			assertTrue(Screens.await(() -> !refresh.isRefreshing()));
			// No dialog appears: the check found no newer version and the home screen stays open.
			assertNull(ShadowDialog.getLatestDialog());
			assertFalse(home.isFinishing());
			// The refused answer never updates the coin text to the user's 40.
			assertFalse(Screens.text(home, R.id.tv_my_coin).equals("40星币"));
		} finally {
			WalletServer.state().minClientVersion = "1.0";
		}
	}

	@Test
	public void aPendingUpdateChecksAndClosesTheNextScreen() {
		// With the flag set, the next screen runs the check and closes itself.
		UserUtils.getInstance().setPendingFlag(true);
		try {
			Activity page = Screens.route(WalletServer.page("help"));
			assertTrue(page.isFinishing());
		} finally {
			UserUtils.getInstance().setPendingFlag(false);
		}
	}
}
