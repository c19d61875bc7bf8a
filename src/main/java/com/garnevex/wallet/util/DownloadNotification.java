/*
 * Shows and updates one status-bar notification for a download, and every notify call uses the
 * same notificationId, so it replaces the same entry. Tapping the notification opens MainActivity
 * with the download URL plus a status query parameter, and buildPendingIntent rebuilds that intent
 * whenever the state changes. showProgressNotification or showSimpleNotification must run first,
 * because they create the Notification object that updateProgress, setContentIntent and
 * notifyContent then change.
 */
package com.garnevex.wallet.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.garnevex.wallet.R;
import com.garnevex.wallet.module.main.MainActivity;

public class DownloadNotification {

    /**
     * The status codes are negative so they can share updateProgress's argument with percentages
     * from 0 to 100.
     */
    public static final int STATUS_FAILED = -1;

    public static final int STATUS_DONE = -2;

    public static final int STATUS_PROGRESS = -3;

    Context context;

    NotificationManager manager;

    Notification notification;

    PendingIntent contentIntent;

    String url;

    String title;

    String content;

    int icon;

    int notificationId;

    /**
     * Fixed when the object is built, so every notification built later carries the same time.
     */
    long timestamp = System.currentTimeMillis();
    RemoteViews remoteViews = null;

    public DownloadNotification(Context context, String url, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        this.url = url;
        this.buildPendingIntent(STATUS_PROGRESS);
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void buildPendingIntent(int status) {
        String _url = this.url;
        if (this.url.contains("?")) {
            _url = _url + "&status=" + status;
        } else {
            _url = _url + "?status=" + status;
        }
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setData(Uri.parse(_url));
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
    }

    @SuppressWarnings("deprecation")
    public void showProgressNotification(int icon, String title, String content) {
        this.title = title;
        notification = new Notification(R.drawable.notification_icon, this.title, timestamp);
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = contentIntent;
        if (remoteViews == null) {
            // The custom layout starts with the given icon, title and content and a bar at 0 of
            // 100.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_processbar);
            remoteViews.setImageViewResource(R.id.img_notification, icon);
            remoteViews.setTextViewText(R.id.tv_title, title);
            remoteViews.setTextViewText(R.id.tv_content, content);
            remoteViews.setProgressBar(R.id.pb, 100, 0, false);
            notification.contentView = remoteViews;
        }
        manager.notify(notificationId, notification);
    }

    public void updateProgress(int progress) {
        // Without a custom content view, the text and bar are left as they are, and only the
        // intent is refreshed before reposting.
        RemoteViews contentView = notification.contentView;
        if (contentView != null) {
            if (progress == STATUS_FAILED) {
                notification.contentView.setTextViewText(R.id.tv_title, "下载失败！ ");
                this.buildPendingIntent(STATUS_FAILED);
            } else if (progress == 100 || progress == STATUS_DONE) {
                notification.contentView.setTextViewText(R.id.tv_title, "下载完成，请点击安装");
                this.buildPendingIntent(STATUS_DONE);
                progress = 100;
            } else {
                notification.contentView.setTextViewText(R.id.tv_title, "进度(" + progress + "%) : ");
                this.buildPendingIntent(STATUS_PROGRESS);
            }

            notification.contentView.setProgressBar(R.id.pb, 100, progress, false);
        }
        // The notification must be given the new intent here, because buildPendingIntent only
        // replaced the field.
        notification.contentIntent = contentIntent;
        manager.notify(notificationId, notification);
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        // Changes both the field and the current notification, so a notification must already
        // exist; the change shows at the next notify.
        notification.contentIntent = contentIntent;
    }

    public void showSimpleNotification(int icon, String title, String content) {
        this.title = title;
        this.content = content;
        this.icon = icon;
        notification = new Notification();
        notification.tickerText = this.title;
        notification.icon = this.icon;
        notification.flags = Notification.FLAG_INSISTENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = contentIntent;
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // The text and intent are applied by notifyContent, which also posts the notification.
        notifyContent(content);
    }

    @SuppressWarnings("deprecation")
    public void notifyContent(String content) {
        // Reuses the stored title and contentIntent with the new text; calling it again only
        // replaces the text of the same entry.
        notification.setLatestEventInfo(context, title, content, contentIntent);
        manager.notify(notificationId, notification);
    }

    public void cancelNotification() {
        // Removes the entry with this id, whichever show method posted it.
        manager.cancel(notificationId);
    }
}
