/*
 * Static helpers shared by the tests: server users and sessions, starting screens from routes,
 * links and intents, running the main looper while HTTP threads answer, and reading or drawing
 * views. Most actions end with await(() -> true), which idles the main looper once, so posted work
 * runs before the test looks. Started intents are read from Robolectric's queues, and each read
 * consumes them, so only one helper should drain a queue in a given step.
 */
package com.garnevex.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.function.BooleanSupplier;

import walletserver.State;
import walletserver.WalletServer;

/**
 * What the tests and the launcher share: the server stand-in and its users, opening routes, waiting for replies,
 * finding, clicking, typing into and reading a screen, drawing it.
 */
public final class Screens {
	/** The server keeps its users for the whole test JVM: each test class takes its phone numbers from here. */
	private static int phones = 0;

	private Screens() {
	}

	/** Starts the API server stand-in that config.AppConfig points at. */
	public static String server() {
		return WalletServer.start();
	}

	/** A mainland mobile number no user of this run has yet. */
	public static synchronized String phone() {
		// Four zero-padded digits follow a fixed prefix: the first call gives 13800000000 and the
		// next 13800000001. From the 10001st call on, the suffix grows to five digits.
		return "1380000" + String.format("%04d", phones++);
	}

	/** A new registered user on the server (password secret1), not logged in. */
	public static State.User user(String nickname, int coin) {
		return WalletServer.state().addUser(phone(), "secret1", nickname, coin);
	}

	/** A new registered user, logged in. */
	public static State.User logIn(int coin) {
		return logIn(user("小红", coin));
	}

	/**
	 * Puts the user's session in place through util.UserUtils as the login stores it; nickname and coins are left
	 * for the screens to fetch from the server.
	 */
	public static State.User logIn(State.User user) {
		UserUtils session = UserUtils.getInstance();
		session.setToken(user.token);
		session.setCellphone(user.phone);
		session.setCustomerId(user.customerId);
		session.setInviteCode(user.inviteCode);
		session.setOnline(true);
		return user;
	}

	/** Opens a route or page the way the app's own links do (Router.open, a new task) and shows the screen it starts. */
	public static Activity route(String uri) {
		return route(uri, null);
	}

	/** The same with a Serializable as the extra "_data". */
	public static Activity route(String uri, Serializable data) {
		// Router.open with true starts the screen in a new task, so its intent lands in the
		// application's started queue rather than an activity's.
		Router.open(uri, true, data);
		Activity screen = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		await(() -> true);
		return screen;
	}

	/** Shows the screen of a com.garnevex.wallet:// link as Android resolves it for a link from outside the app. */
	public static Activity view(String uri) {
		// No component is set, so follow resolves the activity from the manifest's intent filters
		// within this package.
		return follow(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(BuildConfig.APPLICATION_ID));
	}

	/**
	 * Waits for the application to start the screen of this route path (a link's path) or of this type, passing
	 * over any other started before it; null if none comes.
	 */
	public static Intent started(String path) {
		Intent[] found = new Intent[1];
		// A one-slot array lets the lambda hand out the intent it found; each poll drains
		// everything started so far.
		await(() -> (found[0] = startedNow(path)) != null);
		return found[0];
	}

	/** The same without waiting: the screen of this path or type among those the application has started so far. */
	public static Intent startedNow(String path) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// && binds tighter than ||, so both a data path equal to path and a MIME type equal to
			// path match. Every intent read before the match is consumed and lost.
			if (intent.getData() != null && path.equals(intent.getData().getPath()) || path.equals(intent.getType())) {
				return intent;
			}
		}
		return null;
	}

	/** The fragment (page or dialog) of that class the screen shows, looked for through every fragment manager. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		await(() -> true);
		return (T) fragmentIn(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
	}

	/**
	 * Depth-first: each entry's own type is checked before its children, and the first added match
	 * is returned, so an outer fragment wins over one nested under a sibling listed later.
	 */
	private static Fragment fragmentIn(List<Fragment> fragments, Class<?> type) {
		if (fragments == null) {
			return null;
		}
		for (Fragment fragment : fragments) {
			if (fragment == null) {
				continue;
			}
			// A fragment of the type that is not added is passed over, but its children are still
			// searched.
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

	/** Clicks the view, which must take clicks, and lets the screen answer. */
	public static void click(View view) {
		// performClick returns false when no listener ran, so a view without one fails the test
		// here instead of silently doing nothing.
		if (!view.performClick()) {
			throw new AssertionError("no click listener on " + view);
		}
		await(() -> true);
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static void click(Fragment fragment, int id) {
		click(fragment.getView().findViewById(id));
	}

	/** The rows of a list, its footer left out. */
	public static int rows(ListView list) {
		// For example, an adapter count of 11 that includes one footer view gives 10 rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** A list's row as its adapter draws it. */
	public static View row(ListView list, int position) {
		// Passing no convertView makes the adapter build a fresh view, separate from the one the
		// list shows.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a list's row. */
	public static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** A user's scroll reaching the list's end, as EndlessListView's scroll listener sees it. */
	public static void scrollToEnd(ListView list) {
		// Reads the listener from the AbsListView field by reflection, because ListView has no
		// getter for it.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		int count = list.getAdapter().getCount();
		// firstVisible 0 with a visible count equal to the total count tells the listener the last
		// row is on screen; for example, 12 items give onScroll(list, 0, 12, 12).
		listener.onScroll(list, 0, count, count);
	}

	/** A user's pull on a swipe-to-refresh layout, as its listener sees it once the pull is let go. */
	public static void pull(SwipeRefreshLayout layout) {
		// The listener sits in a private field; calling onRefresh does what a released pull does,
		// without any touch events.
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
		listener.onRefresh();
		await(() -> true);
	}

	/** Types into the text field and lets the screen answer. */
	public static void type(View field, String text) {
		((TextView) field).setText(text);
		await(() -> true);
	}

	public static void type(Activity activity, int id, String text) {
		type(activity.findViewById(id), text);
	}

	public static void type(Fragment fragment, int id, String text) {
		type(fragment.getView().findViewById(id), text);
	}

	/** The text of the view with that id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(Fragment fragment, int id) {
		return text(fragment.getView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every visible text of the fragment's own views, one per line. */
	public static String text(Fragment fragment) {
		return texts(fragment.getView(), '\n');
	}

	/** Runs the main looper until the condition holds, letting the network threads answer meanwhile. */
	public static boolean await(BooleanSupplier condition) {
		// Gives up after 20 seconds and returns false, so callers must assert on the result.
		// Between checks it sleeps 20 ms, so the HTTP threads can post their replies.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Starts the activity that an intent started by another screen names, resolved as Android would. */
	public static Activity follow(Intent intent) {
		// Copied, so setting the component leaves the caller's intent untouched.
		Intent resolved = new Intent(intent);
		if (resolved.getComponent() == null) {
			// resolveActivity returns null when no activity matches, and the call then ends in a
			// NullPointerException here.
			resolved.setComponent(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0).activityInfo.getComponentName());
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(resolved.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, resolved);
			// setup runs create, start, postCreate, resume and visible, so the returned activity
			// is on screen with its layout inflated.
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen rebuilt as a rotation rebuilds it, its fragments restored from their saved state. */
	public static Activity rotate(Activity screen) {
		// Reaches the controller that built this activity through the shadow's private field.
		// recreate saves state, destroys this instance and builds a new one, so callers must use
		// the returned activity afterwards.
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(screen), "controller");
		controller.recreate();
		await(() -> true);
		return controller.get();
	}

	/** The next activity the given one started. */
	public static Activity next(Activity from) {
		// Takes the next intent from this activity's own queue; one started by the application,
		// such as a new-task route, is not found here.
		return follow(shadowOf(from).getNextStartedActivity());
	}

	/** Every visible text on the screen, one per line. */
	public static String text(Activity activity) {
		return texts(activity.getWindow().getDecorView(), '\n');
	}

	/** Every visible text under the view (a list's row, say), each followed by end. */
	public static String texts(View view, char end) {
		StringBuilder out = new StringBuilder();
		collect(view, out, end);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out, char end) {
		// GONE and INVISIBLE views are left out together with their whole subtrees.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and typed text are included;
		// empty texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(end);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out, end);
			}
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the screen to a PNG file (under the NATIVE graphics mode). */
	public static void png(Activity activity, String file) throws IOException {
		View root = activity.getWindow().getDecorView();
		// A fixed 480 by 800 pixel frame, measured EXACTLY, so every screen is laid out the same
		// way whatever the emulated display.
		int width = 480;
		int height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
