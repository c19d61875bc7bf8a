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

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.dao.EarnFlowDao;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import walletserver.EarnEndpoints;
import walletserver.State;
import walletserver.WalletServer;

/** J61 download an app's APK and install it from the notification; J62 report an app's install. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {
	@Before
	public void setUp() {
		Screens.server();
	}

	/** A new app activity on the server, kept in the app's table as its download caller keeps one. */
	private static EarnFlowItemModel downloadable(String pkg) {
		Map<String, Object> app = EarnEndpoints.addActivity(1, "应用" + pkg, WalletServer.start() + "/download/" + pkg + ".apk",
				10, 5, 25, pkg, "");
		EarnFlowItemModel model = new EarnFlowItemModel();
		model.setActivityId((Integer) app.get("id"));
		model.setName((String) app.get("name"));
		model.setUrl((String) app.get("url"));
		model.setAppPackage(pkg);
		model.setExtraDesc(EarnFlowItemModel.EXTRA_TYPE.DOWNLOAD);
		model.save();
		return model;
	}

	@Test
	public void aDownloadWritesTheFileAndItsNotificationInstallsIt() {
		Application app = RuntimeEnvironment.getApplication();
		EarnFlowItemModel model = downloadable("com.example.dl" + System.nanoTime());
		FileUtils.startDownload(app, model, null);
		assertTrue(Screens.await(() -> Integer.valueOf(-3).equals(EarnFlowDao.getById(model.getId()).getParticipateCount())));
		File apk = new File(EarnFlowDao.getById(model.getId()).getDesc());
		assertTrue(apk.getName().equals(model.getAppPackage() + ".apk") && apk.length() > 0);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(model.getId().intValue());
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("下载完成，请点击安装", Screens.text(shown, R.id.tv_title));
		assertEquals(model.getName(), Screens.text(shown, R.id.tv_content));

		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.garnevex.wallet://detail/notificationDeal?id=" + model.getId() + "&status=-2",
				tapped.getDataString());
		Screens.follow(tapped);
		Intent detail = Screens.started("/notificationDeal");
		assertNotNull(detail);
		Screens.follow(detail);
		Intent install = Screens.started("application/vnd.android.package-archive");
		assertNotNull(install);
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void aFailedDownloadIsNotOfferedForInstall() {
		Application app = RuntimeEnvironment.getApplication();
		EarnFlowItemModel model = downloadable("com.example.gone" + System.nanoTime());
		model.setUrl("http://localhost:1/none.apk");
		FileUtils.startDownload(app, model, null);
		assertTrue(Screens.await(() -> Integer.valueOf(-4).equals(EarnFlowDao.getById(model.getId()).getParticipateCount())));
		assertFalse(new File(EarnFlowDao.getById(model.getId()).getDesc()).exists());
		Intent tapped = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(model.getId().intValue()).contentIntent).getSavedIntent();
		Screens.follow(tapped);
		Screens.follow(Screens.started("/notificationDeal"));
		assertNull(Screens.startedNow("application/vnd.android.package-archive"));
	}

	@Test
	public void anInstallOfADownloadedAppIsReportedAndItsRowRemoved() {
		State.User user = Screens.logIn(0);
		Application app = RuntimeEnvironment.getApplication();
		EarnFlowItemModel model = downloadable("com.example.inst" + System.nanoTime());
		EarnFlowItemModel other = downloadable("com.example.other" + System.nanoTime());
		Screens.view("com.garnevex.wallet://main");
		assertNotNull(EarnFlowDao.getDownloadByPackage(model.getAppPackage()));

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + model.getAppPackage())));
		assertTrue(Screens.await(() -> EarnFlowDao.getDownloadByPackage(model.getAppPackage()) == null));
		assertTrue(EarnEndpoints.hasCompleted(user, model.getActivityId()));
		assertEquals(25, WalletServer.state().userByPhone(user.phone).coin);
		assertTrue(Screens.await(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.garnevex.wallet.ACTION_APP_INSTALLED".equals(i.getAction()))));
		assertNotNull(EarnFlowDao.getDownloadByPackage(other.getAppPackage()));
		assertFalse(EarnEndpoints.hasCompleted(user, other.getActivityId()));
		Router.open("com.garnevex.wallet://detail/coinbook");
		Activity book = Screens.follow(Screens.started("/coinbook"));
		assertTrue(Screens.await(() -> book.findViewById(R.id.xingbizhifu_item_image) != null && shadowOf(((ImageView) book.findViewById(R.id.xingbizhifu_item_image)).getDrawable()).getCreatedFromResId() == R.drawable.xizaiapp));
	}
}
