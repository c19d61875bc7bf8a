/*
 * Drives the earning page's app tab end to end against the WalletServer backend. A freshly added
 * app is paged into view and tapped, and then its download row in EarnFlowDao is awaited until it
 * reaches a final state. tapNewApp stores the list in appList, which shownAt and the install test
 * read later, so shownAt works only after a tap. tapNotification follows the download's
 * notification through the notificationDeal route and returns the installer intent, if one was
 * started. The tests check three cases: a finished download (-3, file on disk, install offered), a
 * failed one (-4, no file, no installer), and an installed package that is credited and whose row
 * is dropped.
 */
package com.garnevex.wallet.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.dao.EarnFlowDao;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.router.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.util.Map;

import walletserver.EarnEndpoints;
import walletserver.State;
import walletserver.WalletServer;

/** An app tapped in the earning page's app list downloads and installs from its notification, and its install is reported. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {
	/** The app list of the last tap. */
	private ListView appList;

	/**
	 * Every test begins from Screens.server(), the same setup every test class in these files
	 * uses.
	 */
	@Before
	public void setUp() {
		Screens.server();
	}

	/**
	 * A new app on the server, tapped in the app list of the earning page (paging down to its row); returns the row the
	 * tap kept once its download has ended.
	 */
	private EarnFlowItemModel tapNewApp(boolean reachable) throws Exception {
		// When reachable, the link is under the running WalletServer's /download/ path. Otherwise
		// it points at localhost port 1, and the tests then expect the download to end failed at
		// -4.
		return tapNewApp(reachable ? WalletServer.start() + "/download/" : "http://localhost:1/");
	}

	/** The same with the APK under that link. */
	private EarnFlowItemModel tapNewApp(String at) throws Exception {
		// System.nanoTime gives each call a distinct package. Two taps in one test, as in the
		// install test, therefore create separate server activities and separate download rows.
		String pkg = "com.example.dl" + System.nanoTime();
		// The link ends in the package plus ".apk", which is the downloaded file name the first
		// test checks. The 25 passed here is the figure that both the row text "最高25星币" and the
		// 25-coin balance after install are compared with.
		Map<String, Object> app = EarnEndpoints.addActivity(1, "应用" + pkg, at + pkg + ".apk", 10, 5, 25, pkg, "");
		// The list is also kept in appList, so shownAt and the install test reach the list of the
		// latest tap.
		ListView list = appList = EarnFlowTest.tab(EarnFlowTest.earnFlow(), 0);
		// A new activity can sit beyond the first page, so shownAt pages down until its row exists
		// before the row text is read.
		int position = shownAt(app);
		assertEquals("已有0人安装 【最高25星币】", Screens.text(Screens.row(list, position), R.id.app_item_info));
		Screens.tap(list, position);
		// The tap starts a web page whose url extra is URL-encoded. Decoding it as UTF-8 must give
		// back the app's url.
		Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(app.get("url"), URLDecoder.decode(page.getStringExtra("url"), "utf-8"));
		// A one-element array lets the lambda hand the row it found back out of the wait.
		EarnFlowItemModel[] kept = new EarnFlowItemModel[1];
		// The wait ends only when the row exists and its participate count is below -2. In these
		// tests that means -3 (downloaded) or -4 (failed). A row that still has a higher count is
		// a download that has not ended.
		assertTrue(Screens.await(() -> (kept[0] = EarnFlowDao.getDownloadByPackage(pkg)) != null
				&& kept[0].getParticipateCount() < -2));
		return kept[0];
	}

	/** Pages the app list down to the app's row and returns the row's place. */
	private int shownAt(Map<String, Object> app) {
		// The row's place is the app's index in the server's activity list, so this relies on the
		// list showing activities in server order.
		int position = EarnEndpoints.activities().indexOf(app);
		assertTrue(Screens.await(() -> {
			// Each poll scrolls to the end again, which lets further pages load until the list has
			// more rows than the wanted index.
			Screens.scrollToEnd(appList);
			return Screens.rows(appList) > position;
		}));
		return position;
	}

	/** Taps the download's notification and follows it to what it starts: the installer, or null. */
	private static Intent tapNotification(EarnFlowItemModel model) {
		Application app = RuntimeEnvironment.getApplication();
		// The notification is looked up under the download row's id, so the row id is also the
		// notification id.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(model.getId().intValue());
		// The tap follows the content intent first, then the notificationDeal screen it routes to;
		// only that second step can start an installer.
		Screens.follow(shadowOf(notification.contentIntent).getSavedIntent());
		Screens.follow(Screens.started("/notificationDeal"));
		// The result is null when nothing started an APK installer, which is what the
		// failed-download test expects.
		return Screens.startedNow("application/vnd.android.package-archive");
	}

	@Test
	public void aTappedAppDownloadsAndItsNotificationInstallsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EarnFlowItemModel model = tapNewApp(true);
		// -3 marks a download that finished.
		assertEquals(-3, model.getParticipateCount().intValue());
		// The row's desc holds the path of the downloaded file. The file must be named after the
		// package and must not be empty.
		File apk = new File(model.getDesc());
		assertTrue(apk.getName().equals(model.getAppPackage() + ".apk") && apk.length() > 0);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(model.getId().intValue());
		// The custom notification layout is inflated into a throwaway parent so its title and
		// content texts can be read.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("下载完成，请点击安装", Screens.text(shown, R.id.tv_title));
		assertEquals(model.getName(), Screens.text(shown, R.id.tv_content));
		// The deep link carries the row id and status=-2 to the notificationDeal route.
		assertEquals("com.garnevex.wallet://detail/notificationDeal?id=" + model.getId() + "&status=-2",
				shadowOf(notification.contentIntent).getSavedIntent().getDataString());
		// The installer must be opened on the same file the download wrote.
		assertEquals(Uri.fromFile(apk), tapNotification(model).getData());
	}

	@Test
	public void aFailedDownloadIsNotOfferedForInstall() throws Exception {
		EarnFlowItemModel model = tapNewApp(false);
		// -4 marks a failed download. No file is left, and tapping the notification starts no
		// installer.
		assertEquals(-4, model.getParticipateCount().intValue());
		assertFalse(new File(model.getDesc()).exists());
		assertNull(tapNotification(model));
		// a link that the server answers with 404 fails the same way
		model = tapNewApp(WalletServer.start() + "/api/download/");
		assertEquals(-4, model.getParticipateCount().intValue());
		assertFalse(new File(model.getDesc()).exists());
		assertNull(tapNotification(model));
	}

	@Test
	public void anInstallOfADownloadedAppIsReportedAndItsRowRemoved() throws Exception {
		// Logging in with 0 coins makes the balance afterwards equal to the install reward alone.
		State.User user = Screens.logIn(0);
		Application app = RuntimeEnvironment.getApplication();
		Screens.view("com.garnevex.wallet://main");
		// There are two downloads, so the test can show that only the installed package's row and
		// reward change.
		EarnFlowItemModel other = tapNewApp(true);
		EarnFlowItemModel model = tapNewApp(true);

		// A PACKAGE_ADDED broadcast with a package: URI is how the install arrives, and the app
		// must match it to the download row by package.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + model.getAppPackage())));
		assertTrue(Screens.await(() -> EarnFlowDao.getDownloadByPackage(model.getAppPackage()) == null));
		assertTrue(EarnEndpoints.hasCompleted(user, model.getActivityId()));
		// 0 coins plus the 25 given in tapNewApp.
		assertEquals(25, WalletServer.state().userByPhone(user.phone).coin);
		// the app list reloads: the installed app's row shows the installed button
		Map<String, Object> installed = EarnEndpoints.activities().stream()
				.filter(a -> a.get("id").equals(model.getActivityId())).findFirst().get();
		// The list reloads to its first page, so the row count drops to at most one page before
		// shownAt pages back to the installed app.
		assertTrue(Screens.await(() -> Screens.rows(appList) <= EarnEndpoints.ACTIVITY_PAGE_SIZE));
		ImageView button = (ImageView) Screens.row(appList, shownAt(installed)).findViewById(R.id.app_item_btn);
		assertEquals(R.drawable.installed_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
		// The other download keeps its row and is not completed on the server.
		assertNotNull(EarnFlowDao.getDownloadByPackage(other.getAppPackage()));
		assertFalse(EarnEndpoints.hasCompleted(user, other.getActivityId()));
		Router.open("com.garnevex.wallet://detail/coinbook");
		Activity book = Screens.follow(Screens.started("/coinbook"));
		// The coin book must show the reward entry with the xizaiapp image, which is awaited
		// because the book loads asynchronously.
		assertTrue(Screens.await(() -> book.findViewById(R.id.xingbizhifu_item_image) != null && shadowOf(((ImageView) book.findViewById(R.id.xingbizhifu_item_image)).getDrawable()).getCreatedFromResId() == R.drawable.xizaiapp));
	}
}
