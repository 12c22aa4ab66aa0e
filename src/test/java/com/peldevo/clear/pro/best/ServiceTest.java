/*
 * Creates AppService and the notification listener fresh in each test after seeding installs,
 * clicks and usage buckets, then checks the lists and alerts they give. The ranking tests trace
 * which source wins: a usage bucket with launches for an installed app comes first, and otherwise
 * the clicks ChatAppRanker reads decide the result.
 */
package com.peldevo.clear.pro.best;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.peldevo.clear.pro.best.bean.ChatAppBean;
import com.peldevo.clear.pro.best.service.AppService;
import com.peldevo.clear.pro.best.service.MyNotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 12 and 13: AppService's lists and the notification listener, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * "package=count" strings let one assertion check both the order and the counts.
     */
    private static List<String> packages(List<ChatAppBean> apps) {
        List<String> names = new ArrayList<>();
        for (ChatAppBean app : apps) {
            names.add(app.getPackageName() + "=" + app.getClickCount());
        }
        return names;
    }

    @Test
    public void getAppsListsEachInstalledPackageWithALauncherOnce() {
        Device.installApp(Device.ALPHA, "Alpha");
        AppService service = Launch.bindAppService();
        List<String> labels = new ArrayList<>();
        for (ChatAppBean app : service.getApps()) {
            labels.add(app.getPackageName() + ":" + app.getLabel() + ":" + (app.getIcon() != null));
        }
        // Two, because this app also has a launcher activity; both come with an icon.
        assertEquals(2, labels.size());
        assertTrue(labels.contains("com.chat.alpha:Alpha:true"));
        assertTrue(labels.contains(Device.app().getPackageName() + ":Chat Apps:true"));
    }

    @Test
    public void withoutUsageStatsTheRankerOrdersByClicksAndTheKeptResultShowsNewClicks() {
        Device.installAlphaAndBetaClickedOnceAndTwice();
        AppService service = Launch.bindAppService();
        List<ChatAppBean> result = service.getAnalysisResult();
        // Beta's 2 clicks rank it ahead of Alpha's 1.
        assertEquals(List.of("com.chat.beta=2", "com.chat.alpha=1"), packages(result));
        long clickTime = Device.app().getSharedPreferences("click_app", 0).getLong(Device.BETA + "time", 0);
        assertTrue(clickTime > 0);
        // The last use is the time stored with the latest click.
        assertEquals(clickTime, result.get(0).getLastUsed());
        Device.clicks(Device.ALPHA, 2);
        // The same list object comes back with its contents reordered in place: Alpha's 1 + 2 = 3
        // clicks now lead Beta's 2.
        assertSame(result, service.getAnalysisResult());
        assertEquals(List.of("com.chat.alpha=3", "com.chat.beta=2"), packages(result));
    }

    @Test
    public void usageStatsWithALaunchAreTheFirstResult() {
        Device.installApp(Device.ALPHA, "Alpha");
        Device.clicks(Device.ALPHA, 7);
        // Two buckets for one package: the result counts 3 + 2 = 5 launches, takes the later last
        // use of 123456789, and ignores the 7 clicks.
        Device.addDailyUsage(Device.ALPHA, 3, 123456789L);
        Device.addDailyUsage(Device.ALPHA, 2, 12345678L);
        List<ChatAppBean> result = Launch.bindAppService().getAnalysisResult();
        assertEquals(List.of("com.chat.alpha=5"), packages(result));
        assertEquals("Alpha", result.get(0).getLabel());
        assertEquals(123456789L, result.get(0).getLastUsed());
    }

    @Test
    public void usageStatsWithoutAMatchOrALaunchFallBackToTheRanker() {
        Device.installApp(Device.ALPHA, "Alpha");
        Device.installApp(Device.BETA, "Beta");
        Device.clicks(Device.ALPHA, 2);
        // A bucket for a package not installed and a bucket with no launches are both ignored, so
        // the clicks decide; Beta, never clicked, is left out.
        Device.addDailyUsage("com.not.installed", 5, 1L);
        Device.addDailyUsage(Device.BETA, 0, 1L);
        assertEquals(List.of("com.chat.alpha=2"), packages(Launch.bindAppService().getAnalysisResult()));
    }

    private static void post(MyNotificationListenerService listener, String packageName) {
        // A notification with id 1 posted under the given package.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
    }

    @Test
    public void otherAppsNotificationsAreAnsweredOneAlertPerApp() {
        Device.installApp(Device.ALPHA, "Alpha");
        Device.installApp(Device.BETA, "Beta");
        MyNotificationListenerService listener = Robolectric.setupService(MyNotificationListenerService.class);
        // Notifications from the system UI and from this app raise no alert.
        post(listener, "com.android.systemui");
        post(listener, Device.app().getPackageName());
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        post(listener, Device.ALPHA);
        // A second notification from Alpha adds nothing, so three posts give two alerts, Alpha's
        // first.
        post(listener, Device.ALPHA);
        post(listener, Device.BETA);
        assertEquals(2, shadowOf(manager).size());
        Notification alpha = shadowOf(manager).getNotification(0);
        assertEquals("Attention!", alpha.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The sub-text names the app by its label.
        assertEquals("Alpha has new news!", alpha.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        Notification beta = shadowOf(manager).getNotification(1);
        assertEquals("Beta has new news!", beta.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
    }
}
