/*
 * Builds the notification that MyNotificationListenerService posts in place of another app's one.
 * It carries a fixed title, the current time, this app's icon and a subtext naming the source app
 * by its label.
 */
package com.peldevo.clear.pro.best.util;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.NotificationCompat;

import com.peldevo.clear.pro.best.R;

public class NotificationHelper {

    public static Notification createNotification(Context context, String packageName, Notification notification) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("Attention!");
        builder.setWhen(System.currentTimeMillis());
        // If the label lookup fails, the subtext reads only " has new news!".
        builder.setSubText(getAppLabel(context, packageName) + " has new news!");

        builder.setSmallIcon(R.drawable.icon);

        return builder.build();
    }

    /**
     * Falls back to its initial empty label when the package is not installed or not visible to
     * the package manager.
     */
    private static String getAppLabel(Context context, String packageName) {
        String appLabel = "";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
            appLabel = String.valueOf(ai.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }
}
