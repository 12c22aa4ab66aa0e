/*
 * Sets up the shadowed device for tests: package installs with launcher filters, daily usage
 * buckets, clicks recorded through ChatAppRanker, and the queue of activities the app has started.
 * Everything works on the one test application, which Robolectric makes anew for each test, so
 * state never carries over between tests.
 */
package com.peldevo.clear.pro.best;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.peldevo.clear.pro.best.chat.ChatAppRanker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The inputs the tests give the device: installed apps, usage buckets, started activities. */
final class Device {
    /**
     * Package names the tests install and click.
     */
    static final String ALPHA = "com.chat.alpha";
    static final String BETA = "com.chat.beta";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with a launcher activity, labelled as given. */
    static void installApp(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns this label, so the loader's bean shows it.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The activity plus the MAIN/LAUNCHER filter is what lets a launcher query find the
        // package.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Adds a daily usage bucket of the last day for a package. */
    static void addDailyUsage(String packageName, int launches, long lastUsed) {
        long now = System.currentTimeMillis();
        // The bucket spans the last day and ends a second ago; the last-use time is set apart from
        // that span.
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(now - 86400000L).setLastTimeStamp(now - 1000).setLastTimeUsed(lastUsed).build();
        // Set on the field directly, as the builder calls here set no launch count.
        stats.mLaunchCount = launches;
        UsageStatsManager manager = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
    }

    /**
     * Goes through recordClick so the keys and time match what the app itself writes.
     */
    static void clicks(String packageName, int times) {
        for (int i = 0; i < times; i++) {
            ChatAppRanker.recordClick(app(), packageName);
        }
    }

    /**
     * Leaves 3 clicks in total, with Beta ranked above Alpha.
     */
    static void installAlphaAndBetaClickedOnceAndTwice() {
        installApp(ALPHA, "Alpha");
        installApp(BETA, "Beta");
        clicks(ALPHA, 1);
        clicks(BETA, 2);
    }

    static Intent nextStarted() {
        // Each call takes an intent off the queue, so repeated calls walk through every start and
        // then return null.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String nextStartedClass() {
        Intent next = nextStarted();
        // Null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    static void clearStarted() {
        shadowOf(app()).clearNextStartedActivities();
    }

    static void click(View view) {
        view.performClick();
        // idleFor(0) runs the tasks the click posted without moving the clock.
        Launch.idleFor(0);
    }
}
