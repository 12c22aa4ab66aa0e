/*
 * Checks the application's start, the splash and the main screen: the services and preferences set
 * at start-up, the delayed prompts and permission request, the splash's contents and navigation,
 * the main screen's notification and its battery receiver. Delays are crossed with Launch.idleFor
 * at exact seconds, so each prompt is checked on both sides of its deadline. Tests that start a
 * screen bind AppService first.
 */
package com.peldevo.clear.pro.best;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldevo.clear.pro.best.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 3: the application's start, the splash and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenWithTitleAndFourTabIcons() throws Exception {
        Launch.bindAppService();
        Activity splash = Launch.start(Launch.launcherIntent());
        assertTrue(splash instanceof Splash2Activity);
        // Within ten seconds the splash finishes and asks for the main screen.
        Launch.idleFor(10);
        assertTrue(splash.isFinishing());
        Activity main = Launch.startNext();
        assertTrue(main instanceof MainActivity);
        assertEquals("Chat Apps", ((TextView) main.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = main.findViewById(R.id.tl_title);
        assertEquals(4, tabs.getTabCount());
        // Icons are matched by the resource id each drawable was created from.
        int[] icons = {R.drawable.ic_tab0, R.drawable.ic_tab1, R.drawable.ic_tab2, R.drawable.ic_tab3};
        for (int i = 0; i < 4; i++) {
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
    }

    @Test
    public void appStartCountsStartsServiceAndPromptsForNotificationAccess() {
        // The application's start, run before each test, has already started AppService, counted
        // one start and stored the first start time.
        assertEquals(AppService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, Device.app().getSharedPreferences("first_start_up", 0).getLong("times", 0));
        assertTrue(Device.app().getSharedPreferences("first_start", 0).getLong("first_time", 0) > 0);
        // The notification-access prompt comes at 60 seconds: none at 59, one at 60, in a new task
        // since it is started from outside an activity.
        Launch.idleFor(59);
        assertNull(Device.nextStarted());
        Launch.idleFor(1);
        Intent tips = Device.nextStarted();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("notificaion", tips.getStringExtra("source"));
        assertTrue((tips.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noNotificationPromptWhenTheListenerIsEnabled() {
        // With this app's listener named in the secure setting, the prompt never comes.
        Settings.Secure.putString(Device.app().getContentResolver(), "enabled_notification_listeners",
                Device.app().getPackageName() + "/.service.MyNotificationListenerService");
        Launch.idleFor(60);
        assertNull(Device.nextStarted());
    }

    @Test
    public void splashListsClickCountsAndTotal() throws Exception {
        Device.installAlphaAndBetaClickedOnceAndTwice();
        Launch.bindAppService();
        Activity splash = Launch.start(Launch.launcherIntent());
        List<String> texts = Launch.visibleTexts(splash.getWindow().getDecorView());
        // The title, the total of 1 + 2 clicks, then each app with its count, most clicked first.
        assertEquals(Arrays.asList("Chat Apps", "Total clicks", "3", "Beta", "2 x", "Alpha", "1 x"), texts);
    }

    @Test
    public void splashBackAndUpOpenTheMainScreen() throws Exception {
        Launch.bindAppService();
        ActivityController<Splash2Activity> controller = Robolectric.buildActivity(Splash2Activity.class, Launch.launcherIntent()).setup();
        Activity splash = controller.get();
        // Back is consumed and closes the splash; after destroy the main screen starts, and
        // nothing more starts at ten seconds, so the delayed move is not run.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(MainActivity.class.getName(), Device.nextStartedClass());
        Launch.idleFor(10);
        assertNull(Device.nextStarted());
        splash = Launch.start(Launch.launcherIntent());
        // The up button also closes the splash and opens the main screen.
        assertTrue(shadowOf(splash).clickMenuItem(android.R.id.home));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), Device.nextStartedClass());
    }

    private static Activity startMain() throws Exception {
        Launch.bindAppService();
        return Launch.start(new Intent(Device.app(), MainActivity.class));
    }

    @Test
    public void mainScreenPostsItsNotificationAndPromptsForUsageAccess() throws Exception {
        Activity main = startMain();
        // With no usage stats, the main screen asks for usage access as soon as it starts.
        Intent tips = Device.nextStarted();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("usage", tips.getStringExtra("source"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 233 uses the notification_1 layout, and a click on its relative_1 opens the
        // main screen.
        Notification notification = shadowOf(manager).getNotification(233);
        assertEquals(R.layout.notification_1, notification.contentView.getLayoutId());
        FrameLayout parent = new FrameLayout(main);
        notification.contentView.apply(main, parent).findViewById(R.id.relative_1).performClick();
        assertEquals(MainActivity.class.getName(), Device.nextStartedClass());
        // Back is consumed and opens the exit screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(BackActivity.class.getName(), Device.nextStartedClass());
    }

    @Test
    public void mainScreenWithUsageStatsDoesNotPrompt() throws Exception {
        // One usage bucket is enough to skip the prompt.
        Device.addDailyUsage(Device.ALPHA, 1, System.currentTimeMillis());
        startMain();
        assertNull(Device.nextStarted());
    }

    @Test
    public void permissionsNotYetGrantedAreRequestedAfterTwoSeconds() throws Exception {
        // READ_CONTACTS is already granted, so it is left out of the request, which comes after
        // two seconds and carries the other four in this order.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity main = startMain();
        Launch.idleFor(1);
        assertNull(shadowOf(main).getLastRequestedPermission());
        Launch.idleFor(1);
        assertEquals(292, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    /**
     * Stores a last-recorded time, sends a battery level out of 100, and returns the stored time
     * afterwards, or -1 if the key was removed.
     */
    private static long batteryAt(int level, long lastRecorded) {
        SharedPreferences prefs = Device.app().getSharedPreferences("battery_time", 0);
        prefs.edit().putLong("time", lastRecorded).commit();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Launch.idleFor(0);
        return prefs.getLong("time", -1);
    }

    @Test
    public void lowBatteryIsRecordedAtMostEveryThirtyMinutes() throws Exception {
        // The main screen is started first so the battery receiver is in place.
        startMain();
        long now = System.currentTimeMillis();
        // 21% records nothing and 20% records now; a time 1799 seconds old is kept and one 1801
        // seconds old is replaced, so low battery is recorded at most once per 1800000 ms.
        assertEquals(0, batteryAt(21, 0));
        assertTrue(batteryAt(20, 0) >= now);
        assertEquals(now - 1799000, batteryAt(5, now - 1799000));
        assertTrue(batteryAt(5, now - 1801000) >= now);
    }
}
