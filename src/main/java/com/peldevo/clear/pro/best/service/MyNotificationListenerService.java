/*
 * Mirrors notifications from other apps: each posted notification, apart from those of packages
 * whose name contains "com.android" and this app's own, is answered with a notification of this
 * app built by NotificationHelper and naming the source app. The id and last package persist
 * across callbacks, so consecutive notifications from one package replace each other, while a
 * change of package moves on to a new id.
 */
package com.peldevo.clear.pro.best.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.peldevo.clear.pro.best.util.NotificationHelper;

public class MyNotificationListenerService extends NotificationListenerService {

    /**
     * Null at first, so the first mirrored notification keeps id 0.
     */
    private String lastPackageName;
    private int notificationId;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // 当消息已经显示的时候被调用
        // 系统App或本身，不需要发送通知
        String packageName = sbn.getPackageName();
        // A substring test, so a package with "com.android" anywhere in its name is also skipped.
        if (packageName.contains("com.android") || getPackageName().equals(packageName)) {
            return;
        }
        // The id advances before posting when the package differs from the last one, so packages
        // A, A, B post with ids 0, 0 and 1.
        if (!TextUtils.isEmpty(lastPackageName) && !lastPackageName.equals(packageName)) {
            notificationId++;
        }
        lastPackageName = packageName;
        // Posting with an id already in use replaces that earlier mirrored notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // 创建一条通知
        notificationManager.notify(notificationId, NotificationHelper.createNotification(this, packageName, sbn.getNotification()));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // 当移除一个消息的时候被调用
    }
}
