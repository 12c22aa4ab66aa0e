/*
 * Shows a single notification with a custom layout and a small icon, marked ongoing, whose
 * clickable area opens MainActivity. The fixed id means each call replaces the notification shown
 * before.
 */
package com.peldevo.clear.pro.best.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.peldevo.clear.pro.best.MainActivity;
import com.peldevo.clear.pro.best.R;

public class ClearNotifier {
    public static void showNotification(Context context, int count) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_1);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with that
        // code, so only the newest one is valid.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relative_1, mainPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContent(remoteViews);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = builder.build();
        // Plain assignment replaces every flag the builder set, leaving only the ongoing flag,
        // which keeps the notification from being swiped away.
        notify.flags = Notification.FLAG_ONGOING_EVENT;
        int notifyId = 233;
        manager.notify(notifyId, notify);
    }
}
