package com.garnevex.wallet.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.BuildConfig;
import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Predicate;

import walletserver.State;
import walletserver.WalletServer;

/** J25 the exchange page, J26 coins for data, J27 money for data, J34 the result page. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	private static int phones = 0;

	@Before
	public void setUp() {
		Screens.server();
	}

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

	static Activity open(String route) {
		return Screens.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("com.garnevex.wallet://" + route))
				.setPackage(BuildConfig.APPLICATION_ID));
	}

	/** The first view under root with that id that the test accepts. */
	static View find(View root, int id, Predicate<View> test) {
		if (root.getId() == id && test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), id, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View product(Activity activity, String prodId) {
		return find(activity.getWindow().getDecorView(), R.id.exchange_item,
				v -> v.getTag() instanceof Product && ((Product) v.getTag()).getProdId().equals(prodId));
	}

	/** The dialog fragment of that class the screen shows, looked for through every fragment manager. */
	@SuppressWarnings("unchecked")
	static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
		return (T) dialogIn(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
	}

	private static Fragment dialogIn(List<Fragment> fragments, Class<?> type) {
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
			Fragment inner = dialogIn(fragment.getChildFragmentManager().getFragments(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** The next activity started from the application (Router.open with a new task), shown. */
	static Activity nextFromApp() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return Screens.follow(intent);
	}

	static String text(DialogFragment dialog, int id) {
		return ((TextView) dialog.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void exchangingCoinsForDataEndsOnTheSuccessPageAndLowersTheBalance() {
		State.User user = logIn(1500);
		Activity page = open("detail/exchangeList?type=1");
		assertTrue(Screens.await(() -> product(page, "P100") != null));
		product(page, "P100").performClick();
		page.findViewById(R.id.btn_exchange).performClick();
		com.garnevex.wallet.bind.dialog.ExchangeCoinDialog dialog =
				dialog(page, com.garnevex.wallet.bind.dialog.ExchangeCoinDialog.class);
		assertEquals("立即兑换", text(dialog, R.id.btn_exchange));
		assertEquals("1500星币", text(dialog, R.id.tv_coin));
		dialog.getView().findViewById(R.id.btn_exchange).performClick();
		assertTrue(Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Activity result = nextFromApp();
		assertTrue(Screens.text(result).contains("交易成功"));
		assertEquals(500, user.coin);

		Activity home = open("main");
		TextView coins = (TextView) home.findViewById(R.id.tv_my_coin);
		assertTrue(Screens.await(() -> coins.getText().toString().equals("500星币")));
	}
}
