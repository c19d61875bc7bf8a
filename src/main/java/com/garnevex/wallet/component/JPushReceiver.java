/*
 * Receives JPush broadcasts. On registration it sets the alias and tags. Custom messages are
 * parsed, saved and filtered by user switches, then shown as a system notification. The
 * notification is shown either at once or after MiscPresenter loads an image and calls back into
 * handleMessage. The context and notificationItem fields set in onReceive are read later by
 * showNotification, so the delayed image callback uses whatever item was received last. Opening a
 * notification starts MainActivity.
 */
package com.garnevex.wallet.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.garnevex.wallet.R;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.model.db.NotificationItemModel;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.presenter.MiscPresenter;
import com.garnevex.wallet.presenter.RollingNoticePresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.SystemUtils;
import com.garnevex.wallet.util.UserUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver implements HandlerCallback {
	private static final String TAG = "JPushReceiver";
	private Context context;
	private NotificationItemModel notificationItem;

	private final int defaultFlags = 0;
	private MiscPresenter imageLoader;

	public JPushReceiver() {
		// Passing this as the callback routes loaded bitmaps back through handleMessage.
		imageLoader = new MiscPresenter(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		//JPush接收到Registration Id.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Logger.debug("LOG", "JPushReceiver REGISTRATION ID.");
			Logger.debug(TAG, "Push ID: " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			Integer customerId = UserUtils.getInstance().getCustomerId();
			// The alias is the channel string followed by the customer id.
			JPushInterface.setAliasAndTags(context, SystemUtils.getChannel() + customerId,
					SystemUtils.getApiVersionTags(context));
			//JPush接收到自定义消息
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logger.debug(TAG, "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			try {
				JSONObject dataJO = new JSONObject(data);
				notificationItem = new NotificationItemModel(dataJO);
				// The item is saved before the switch check, so suppressed messages are still
				// stored.
				notificationItem.save();
				int msgType = notificationItem.getType();

				//消息通知开关
				SharedPrefsCache spCache = SharedPrefsCache.getInstance();
				// The overall switch must be on. Type 100 also needs the activity switch, 106 the
				// activity-result switch, and 105 or 107 the order switch; other types need only
				// the overall switch. Unset switches read as false, so they suppress
				// notifications. For example, type 105 with the order switch off is saved but not
				// shown.
				if (spCache.getBoolean("SWITCH_MSG_OVERALL")
						&& (msgType != 100 || spCache
								.getBoolean("SWITCH_MSG_ACTIVITY"))
						&& (msgType != 106 || spCache
								.getBoolean("SWITCH_MSG_ACTIVITY_RESULT"))
						&& ((msgType != 105 && msgType != 107) || spCache
								.getBoolean("SWITCH_MSG_ORDER"))) {
					// Only these four types tell the rest of the app that account data changed.
					switch (msgType) {
					case 100:
					case 105:
					case 106:
					case 107:
						Logger.debug("LOG", "JPush SendBroadcast.");
						this.context.sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
						break;
					}
					
					extractFlowAndCoins(notificationItem.getMsg());

					// Maps 105 to order type 0 and 107 to order type 3. For example, a URL
					// "…?id=1" becomes "…?id=1&orderType=0", while other types keep their URL
					// unchanged.
					int type = -1;
					switch (msgType) {
					case 105:
						type = 0;
						break;
					case 107:
						type = 3;
						break;
					}
					
					if (type != -1) {
						notificationItem.setUrl(notificationItem.getUrl() + "&orderType=" + type);
					}

					String imageUrl = notificationItem.getImg();

					// An empty or null image URL shows the notification at once; otherwise showing
					// waits for the bitmap callback.
					if (TextUtils.isEmpty(imageUrl)) {
						showNotification(null);
					} else {
						imageLoader.requestBitmap(imageUrl);
					}

				}

			} catch (JSONException e) {
				// Only JSON parse errors are caught here; the message is then dropped without a
				// notification.
				Logger.error(TAG, "JPushReceiver: get data JSONException.", e);
			}

			//JPush接收到通知
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Logger.debug(TAG, "收到了通知：" + bundle.getString(JPushInterface.EXTRA_ALERT));
			
			//用户点击了通知
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logger.debug(TAG, "用户点击打开了通知");
			Intent mainIntent = new Intent(context, MainActivity.class);
			// NEW_TASK is required when starting an activity from a receiver's non-activity
			// context.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		} else {
			Logger.debug(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// 图片加载完毕。
		Bitmap bitmap = null;
		// Any other message still shows the notification, with a null bitmap, so the launcher icon
		// is kept as the large icon.
		if (msg.what == MiscPresenter.WHAT_BITMAP) {
			bitmap = (Bitmap) msg.obj;
		}
		showNotification(bitmap);
	}

	private void showNotification(Bitmap bitmap) {
		try {
			String targetUrl = notificationItem.getUrl();
			// A blank URL falls back to the app's main-page link, and a blank title falls back to
			// a fixed default.
			if (PhoneUtils.isBlank(targetUrl)) {
				targetUrl = "com.garnevex.wallet://main";	//open main page.
			}
			String title = notificationItem.getTitle();
			if (PhoneUtils.isBlank(title)) {
				title = "流量购";
			}
			String content = notificationItem.getMsg();
			Logger.debug("LOG", "JPushReceiver targetUrl: " + targetUrl);
			//单击通知后跳转到…
			Intent intent = new Intent(context, MainActivity.class);
			intent.setData(Uri.parse(targetUrl));
			// The notification id extra lets MainActivity identify the saved item that was opened.
			intent.putExtra("notification_id", notificationItem.getId());
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the back stack
			// Adds the Intent to the top of the stack
			ComponentName component = intent.getComponent();
			// The Intent(Context, Class) constructor always sets a component, so the manifest
			// parent chain is added as the back stack.
			if (component != null) {
			   stackBuilder.addParentStack(component);
			}
			stackBuilder.addNextIntent(intent);
			
			// Gets a PendingIntent containing the entire back stack
			PendingIntent pendingIntent =
			        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// 创建Notification创建器
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content)
	                .setSmallIcon(R.drawable.ic_launcher)
	                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher))
	                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
	                .setAutoCancel(true);
			if (bitmap != null) {
				Logger.debug("LOG", "JPush Set Large Icon.");
				builder.setLargeIcon(bitmap);
			}
			builder.setContentIntent(pendingIntent);
			
			// 发送通知
			NotificationManager nfManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 means each new notification replaces the one before it.
			nfManager.notify(0, builder.build());
			
		} catch (RuntimeException e) {
			Logger.error("LOG", "JPushReceiver: RuntimeException.", e);
		}

		return;
	}
	
	/**
	 * Adds rolling notices from the message text: kind 1 for "M流量" and kind 0 for "星币", each with
	 * the number just before the unit, e.g. "送50M流量" adds 50. Does nothing when no presenter
	 * instance exists.
	 */
	private void extractFlowAndCoins(String msg) {
		RollingNoticePresenter rollingNoticePresenter = RollingNoticePresenter.currentInstance();
		if (rollingNoticePresenter != null) {
			Pattern pFlow = Pattern.compile("(\\d+)M流量");
			Pattern pCoins = Pattern.compile("(\\d+)星币");
			Matcher mFlow = pFlow.matcher(msg);
			// Only the first match of each pattern is used, and a digit run beyond int range makes
			// parseInt throw NumberFormatException.
			if (mFlow.find()) {
				rollingNoticePresenter.addNotice(Integer.valueOf(1), Integer.parseInt(mFlow.group(1)));
			}
			Matcher mCoins = pCoins.matcher(msg);
			if (mCoins.find()) {
				rollingNoticePresenter.addNotice(Integer.valueOf(0), Integer.parseInt(mCoins.group(1)));
			}
		}
		return;
	}

}
