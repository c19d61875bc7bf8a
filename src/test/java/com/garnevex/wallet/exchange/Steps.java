package com.garnevex.wallet.exchange;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.Screens;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.UserUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

import walletserver.State;
import walletserver.WalletServer;

/** What the exchange, purchase and recharge tests share: a logged-in user, routes, fragments and clicks. */
final class Steps {
	private static int phones = 0;

	private Steps() {
	}

	/** A fresh registered user on the server, logged in the way the login code stores the session. */
	static State.User logIn(int coin) {
		String phone = "1380000" + String.format("%04d", phones++);
		State.User user = WalletServer.state().addUser(phone, "secret1", "小红", coin);
		UserUtils session = UserUtils.getInstance();
		session.setToken(user.token);
		session.setCellphone(phone);
		session.setOnline(true);
		session.setCoinTotal(coin);
		return user;
	}

	/** Another registered user, not logged in here. */
	static State.User someoneElse() {
		return WalletServer.state().addUser("1393333" + String.format("%04d", phones++), "secret2", "小刚", 0);
	}

	/** Opens a route the way the app's own links do (Router.open), and shows the screen it starts. */
	static Activity open(String route) {
		return open(route, null);
	}

	static Activity open(String route, Serializable data) {
		Router.open("com.garnevex.wallet://" + route, true, data);
		return fromApp();
	}

	/** Whether the application (Router.open with a new task) has started another screen. */
	static boolean appStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** Waits for the next screen the application starts and shows it. */
	static Activity fromApp() {
		Screens.await(Steps::appStarted);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return Screens.follow(intent);
	}

	/** The next route the application was asked to open, without showing it. */
	static String nextRoute() {
		Screens.await(Steps::appStarted);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	/** The view whose tag is the product with that id. */
	static View product(Activity activity, String prodId) {
		return tagged(activity.getWindow().getDecorView(), prodId);
	}

	private static View tagged(View root, String prodId) {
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

	/** The fragment (page or dialog) of that class the screen shows, looked for through every fragment manager. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		Screens.await(() -> true);
		return (T) fragmentIn(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
	}

	private static Fragment fragmentIn(List<Fragment> fragments, Class<?> type) {
		if (fragments == null) {
			return null;
		}
		for (Fragment fragment : fragments) {
			if (fragment == null) {
				continue;
			}
			if (type.isInstance(fragment) && fragment.isAdded()) {
				return fragment;
			}
			Fragment inner = fragmentIn(fragment.getChildFragmentManager().getFragments(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Clicks the view with that id in the fragment's view and lets the screen answer. */
	static void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		Screens.await(() -> true);
	}

	static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** Types into the text field with that id. */
	static void type(Fragment fragment, int id, String text) {
		((TextView) fragment.getView().findViewById(id)).setText(text);
		Screens.await(() -> true);
	}

	/** The text of the fragment's own views, one per line. */
	static String texts(Fragment fragment) {
		StringBuilder out = new StringBuilder();
		collect(fragment.getView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The last order the server recorded. */
	static java.util.Map<String, Object> lastOrder() {
		List<java.util.Map<String, Object>> orders = WalletServer.state().orders;
		return orders.get(orders.size() - 1);
	}
}
