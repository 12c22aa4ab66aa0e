/*
 * Runs once for each process the app starts. It starts AppService and sets the analytics scenario
 * type. Then, only in the process whose name equals the package name, it stores a start time,
 * increments a start counter, and schedules a one-minute check. That check opens TipsActivity when
 * this app is not an enabled notification listener. The process name is found by matching this
 * process id against the running processes.
 */
package com.peldevo.clear.pro.best;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.peldevo.clear.pro.best.service.AppService;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends Application {
    private SharedPreferences firstStartPrefs;

    private Handler handler = new Handler();

    /**
     * Reads the secure setting that lists the enabled notification listeners as one string and
     * tests whether this package name appears in it; a null setting counts as not enabled. The
     * test is a plain substring match.
     */
    private boolean isNotificationEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        boolean res = false;
        if (flat != null) {
            res = flat.contains(pkgName);
        }

        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first and in every process, so the service is already running when activities
        // bind to it.
        Intent intent = new Intent(MyApplication.this, AppService.class);
        startService(intent);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        int pid = Process.myPid();
        String processName = "";
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // If no entry matches, processName stays empty and the main-process block below is
        // skipped.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        Log.v("xq_process", "application start,processName:" + processName + "    " +getPackageName());
        // Only the main process does the first-start bookkeeping
        if (!TextUtils.isEmpty(this.getPackageName()) && getPackageName().equals(processName)) {

            SharedPreferences preferences = getSharedPreferences("first_start", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Overwritten on every main-process start, so "first_time" holds the time of the
            // latest start.
            editor.putLong("first_time", System.currentTimeMillis());
            editor.apply();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isNotificationEnabled()) {
                        Intent intent = new Intent(MyApplication.this, TipsActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because this starts an activity from
                        // the application context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // This exact string, spelling included, is what TipsActivity compares
                        // against to open the notification listener settings.
                        intent.putExtra("source", "notificaion");
                        startActivity(intent);
                    }
                }
            }, 60 * 1000);

            firstStartPrefs = getSharedPreferences("first_start_up", MODE_PRIVATE);
            SharedPreferences.Editor startUpEditor = firstStartPrefs.edit();
            // Read, increment, write: on the first start, 0 is read and 1 is stored. commit writes
            // synchronously, unlike the apply call above.
            startUpEditor.putLong("times", firstStartPrefs.getLong("times", 0) + 1);
            startUpEditor.commit();
        }
    }
}
