/*
 * Helpers that the exchange and recharge tests share. They log in with the coin cache the dialogs
 * read, wait for screens the application itself starts, find product views by tag, build coin
 * packages and read the server's orders. fromApp and nextRoute both consume the next intent
 * started on the application, so each call takes exactly one screen.
 */
package com.garnevex.wallet.exchange;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garnevex.wallet.Screens;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.util.UserUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import walletserver.State;
import walletserver.WalletServer;

/** What the exchange, purchase and recharge tests share: a user whose coins the screens know, products, orders. */
final class Steps {
	private Steps() {
	}

	/** A new user, logged in, with the coins the home screen last showed (the exchange dialogs read them). */
	static State.User logIn(int coin) {
		State.User user = Screens.logIn(coin);
		// The exchange dialogs read UserUtils' cached total, so the cache is set to the same coin
		// count as the server user.
		UserUtils.getInstance().setCoinTotal(coin);
		return user;
	}

	/** Whether the application (Router.open with a new task) has started another screen. */
	static boolean appStarted() {
		// This checks only starts made on the application. A start made from an activity shows on
		// that activity's shadow instead.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** Waits for the next screen the application starts and shows it. */
	static Activity fromApp() {
		// await's result is ignored here. A timeout surfaces as a null intent and fails the
		// assertion below.
		Screens.await(Steps::appStarted);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return Screens.follow(intent);
	}

	/** The next route the application was asked to open, without showing it. */
	static String nextRoute() {
		Screens.await(Steps::appStarted);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null when nothing was started before the wait ended.
		return intent == null ? null : intent.getDataString();
	}

	/** The view whose tag is the product with that id. */
	static View product(Activity activity, String prodId) {
		return tagged(activity.getWindow().getDecorView(), prodId);
	}

	private static View tagged(View root, String prodId) {
		// Depth-first with the parent checked before its children, so the first match in tree
		// order wins. Returns null when no view carries that product id.
		if (root.getTag() instanceof Product && ((Product) root.getTag()).getProdId().equals(prodId)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = tagged(((ViewGroup) root).getChildAt(i), prodId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A coin package (prodType 2, its face value as the official price) as the recharge list hands it on. */
	static Product coinPackage(String prodId, int parValue, int appPrice, int activityCoin) {
		Product product = new Product();
		product.setProdId(prodId);
		product.setProdType(2);
		product.setProdParValue(parValue);
		product.setProdOfficialPrice(parValue);
		product.setAppPrice(appPrice);
		product.setActivityCoin(activityCoin);
		return product;
	}

	/** The last order the server recorded. */
	static java.util.Map<String, Object> lastOrder() {
		List<java.util.Map<String, Object>> orders = WalletServer.state().orders;
		// Throws when the server has recorded no order.
		return orders.get(orders.size() - 1);
	}
}
