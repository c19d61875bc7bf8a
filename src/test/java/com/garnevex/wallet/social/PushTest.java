/*
 * Robolectric tests feed push messages to the app's manifest-declared receiver by broadcasting the
 * push service's intents. They then inspect the posted notifications, the rows stored through
 * NotificationDao, the app's broadcasts and the notification list screen. push builds the JSON
 * message from alternating name/value arguments, and broadcast addresses it to the app and idles
 * the main looper, so the receiver has run before anything is checked. setUp logs in a fresh user
 * whose customerId is the key the stored messages are queried by.
 */
package com.garnevex.wallet.social;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garnevex.wallet.BuildConfig;
import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.dao.NotificationDao;
import com.garnevex.wallet.model.db.NotificationItemModel;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.module.web.WebViewActivity;
import com.garnevex.wallet.presenter.RollingNoticePresenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import walletserver.State;

/** Push messages through JPushReceiver, and the notification list that shows and marks them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private NotificationManager notifications;
	/**
	 * The logged-in user; its customerId is what NotificationDao.getByMessageId is called with.
	 */
	private State.User me;

	@Before
	public void setUp() {
		Screens.server();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		me = Screens.logIn(Screens.user("推送", 100));
	}

	/** What the push service broadcasts for a custom message, to the receiver the manifest declares. */
	private void push(Object... fields) throws Exception {
		JSONObject message = new JSONObject();
		// Arguments alternate name, value; an odd count throws at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			message.put((String) fields[i], fields[i + 1]);
		}
		broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.putExtra("cn.jpush.android.MESSAGE", message.toString()));
	}

	private void broadcast(Intent intent) {
		// Category and package are both the application id, so the broadcast reaches only the
		// app's own receiver.
		intent.addCategory(BuildConfig.APPLICATION_ID).setPackage(BuildConfig.APPLICATION_ID);
		app.sendBroadcast(intent);
		// Broadcast receivers run on the main looper, so idling it makes the receiver's work
		// visible to the test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification posted() {
		// Reads the notification posted under id 0, where these tests expect the receiver to post.
		return shadowOf(notifications).getNotification(0);
	}

	@Test
	public void aPushedMessageIsNotifiedListedAndMarkedReadWhenTapped() throws Exception {
		String url = Screens.server() + "/page/act.html";
		push("type", 100, "title", "签到活动", "msg", "今天签到送300星币", "url", url, "createTime", 1700000000L);
		Notification shown = posted();
		assertEquals("签到活动", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今天签到送300星币", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The content intent may carry several intents; the last one is the activity that actually
		// opens: MainActivity, with the message URL as its data.
		Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
		Intent open = opens[opens.length - 1];
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Uri.parse(url), open.getData());
		List<NotificationItemModel> stored = NotificationDao.getByMessageId(me.customerId);
		assertEquals(1, stored.size());
		// The notification_id extra equals the stored row's id, which ties the tap to that row.
		assertEquals(stored.get(0).getId().longValue(), open.getLongExtra("notification_id", -1));
		boolean accountChanged = false;
		// The receiver must also have sent the account-changed broadcast.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			accountChanged |= "com.garnevex.wallet.ACTION_ACCOUNT_CHANGED".equals(sent.getAction());
		}
		assertTrue(accountChanged);

		Activity list = Screens.route("com.garnevex.wallet://detail/notification");
		String text = Screens.text(list);
		assertTrue(text, text.contains("签到活动"));
		assertTrue(text, text.contains("今天签到送300星币"));
		// One unread message before the row is clicked.
		assertEquals(1, NotificationDao.countUnread());
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The row view comes straight from the adapter so it can be passed to performItemClick.
		View row = rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
		// Clicking the row marks it read and opens the message URL in WebViewActivity.
		assertEquals(0, NotificationDao.countUnread());
		assertEquals(1, NotificationDao.getByMessageId(me.customerId).get(0).getIsRead());
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Uri.parse(url), page.getData());

		// a newer message, unread, scrolled into the row the read one drew (dimmed) before
		push("type", 100, "title", "新消息", "msg", "未读", "url", url, "createTime", 1700000100L);
		Activity again = Screens.route("com.garnevex.wallet://detail/notification");
		ListView both = (ListView) again.findViewById(android.R.id.list);
		// The order of the two rows isn't assumed: if item 0 is the read one, read is 0, otherwise
		// 1.
		int read = ((NotificationItemModel) both.getAdapter().getItem(0)).getIsRead() == 1 ? 0 : 1;
		View recycled = both.getAdapter().getView(read, null, both);
		// A fresh view for the read row carries an animation, the dimming.
		assertNotNull(recycled.getAnimation());
		// When that view is reused for the unread row, the animation must be cleared, or the
		// unread message would be drawn dimmed.
		assertNull(both.getAdapter().getView(1 - read, recycled, both).getAnimation());
	}

	@Test
	public void switchedOffMessagesAreStoredButNotShownAndOrderLinksGetTheirType() throws Exception {
		SharedPrefsCache prefs = SharedPrefsCache.getInstance();
		// With the overall switch off, a type 200 message is stored but not shown; with only the
		// order switch off, a type 105 order message is stored but not shown.
		prefs.put("SWITCH_MSG_OVERALL", false);
		push("type", 200, "title", "全部关闭", "msg", "不显示");
		prefs.put("SWITCH_MSG_OVERALL", true);
		prefs.put("SWITCH_MSG_ORDER", false);
		push("type", 105, "title", "订单关闭", "msg", "不显示", "url", "http://h/order.html?id=1");
		// Neither message was posted, yet both are stored.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(2, NotificationDao.getByMessageId(me.customerId).size());

		prefs.put("SWITCH_MSG_ORDER", true);
		// With the order switch back on, a type 107 order link gets orderType=3 appended. Because
		// the URL already has a query, the separator is &.
		push("type", 107, "title", "订单完成", "msg", "已到账", "url", "http://h/order.html?id=9");
		Intent[] opens = shadowOf(posted().contentIntent).getSavedIntents();
		assertEquals(Uri.parse("http://h/order.html?id=9&orderType=3"), opens[opens.length - 1].getData());
	}

	@Test
	public void aMessageWithAnImageIsNotifiedOnceTheImageHasLoaded() throws Exception {
		// The notification is posted only once the image has loaded, so the check waits rather
		// than reading at once.
		push("type", 200, "title", "有图", "msg", "看图", "img", Screens.server() + "/img/push.png");
		assertTrue(Screens.await(() -> shadowOf(notifications).size() == 1));
		assertEquals("有图", posted().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void theAmountEarnedInAPushedMessageRollsOnTheHomeScreen() throws Exception {
		// Clearing the singleton makes the home screen create a new presenter, as in a fresh
		// process.
		RollingNoticePresenter.INSTANCE = null; // a new process: the home screen makes the rolling notices
		Activity home = Screens.route("com.garnevex.wallet://main");
		push("type", 200, "title", "喜讯", "msg", "恭喜获得1024M流量和350星币");
		// Only the 350 coins from the message appear in the notice, not the 1024M. The phone is
		// masked as its first three characters, four stars, then everything from index 7 on.
		String notice = "恭喜" + me.phone.substring(0, 3) + "****" + me.phone.substring(7) + " 赚到350星币！";
		assertTrue(Screens.await(() -> Screens.text(home, R.id.text_main_marquee).trim().equals(notice)));
		// the next turn, 20 seconds on, rolls on from this last notice to the first
		BooleanSupplier rolledOn = () -> !Screens.text(home, R.id.text_main_marquee).trim().equals(notice);
		// Two waits in a row allow more time than one for the 20-second turn.
		assertTrue(Screens.await(rolledOn) || Screens.await(rolledOn));
	}

	@Test
	public void openingAPushedNotificationStartsTheHomeScreen() {
		// The activity is started from a receiver, not an activity, which is why it needs
		// FLAG_ACTIVITY_NEW_TASK.
		broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// A registration broadcast starts nothing.
		broadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "r1"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
