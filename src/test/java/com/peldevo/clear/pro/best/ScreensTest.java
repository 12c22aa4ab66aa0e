/*
 * Each test seeds device state, starts one screen, acts on its views and then checks the intents
 * it started, the click preferences or what the views show. Installs, clicks and usage buckets are
 * seeded before the screen starts, because the screens read them while starting or resuming.
 * mainOnTab is the shared way in to the main screen's tabs, and Launch.idleFor(0) after each click
 * lets posted work run before the checks.
 */
package com.peldevo.clear.pro.best;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.peldevo.clear.pro.best.util.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** Jobs 4 to 11: the main screen's tabs and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Starts the main screen on a tab, with AppService bound, and forgets its start-up prompt. */
    private static Activity mainOnTab(int tab) throws Exception {
        // Bound before the start so the main screen finds the service.
        Launch.bindAppService();
        Activity main = Launch.start(new Intent(Device.app(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(tab, false);
        Launch.idleFor(0);
        // Drops the intents the main screen starts on its own, such as the usage-access prompt, so
        // the next intent checked comes from the test's click.
        Device.clearStarted();
        return main;
    }

    private static Activity start(Class<? extends Activity> type, String extra, String value) throws Exception {
        return Launch.start(new Intent(Device.app(), type).putExtra(extra, value));
    }

    private static long clicksOf(String packageName) {
        // The same key ChatAppRanker writes; mode 0 is MODE_PRIVATE.
        return Device.app().getSharedPreferences("click_app", 0).getLong(packageName, 0);
    }

    @Test
    public void appsTabLaunchesTheTappedAppAndRecordsTheClick() throws Exception {
        Device.installApp(Device.ALPHA, "Alpha");
        RecyclerView grid = mainOnTab(0).findViewById(R.id.rv_app_list);
        // The apps tab is a grid four columns wide.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View alpha = null;
        // The grid also lists this app itself, so Alpha's row is found by its label rather than by
        // its place.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Launch.visibleTexts(grid.getChildAt(i)).contains("Alpha")) {
                alpha = grid.getChildAt(i);
            }
        }
        Device.click(alpha);
        Intent launched = Device.nextStarted();
        assertEquals(Device.ALPHA, launched.getComponent().getPackageName());
        // One tap both launches the app and records one click.
        assertEquals(1, clicksOf(Device.ALPHA));
        // With its launcher filter removed, the package has no launch intent, and a second tap
        // starts nothing.
        shadowOf(Device.app().getPackageManager()).clearIntentFilterForActivity(launched.getComponent());
        Device.click(alpha);
        assertNull(Device.nextStarted());
    }

    @Test
    public void socialTabOpensTheSiteAtTheTappedPosition() throws Exception {
        GridView grid = mainOnTab(1).findViewById(R.id.gv);
        // 48 sites; the first and last positions are checked.
        assertEquals(48, grid.getAdapter().getCount());
        // Label and URL pairs, read at 2i and 2i+1 for each checked position.
        String[] expected = {"Facebook", "https://www.facebook.com/", "Meetup", "https://www.meetup.com/"};
        int[] positions = {0, 47};
        for (int i = 0; i < positions.length; i++) {
            assertEquals(expected[2 * i], ((Map<?, ?>) grid.getAdapter().getItem(positions[i])).get("text"));
            // The view is null and the id equals the position, so the listener can only pick the
            // site by position.
            grid.performItemClick(null, positions[i], positions[i]);
            Intent web = Device.nextStarted();
            assertEquals(SeniorWebViewActicity.class.getName(), web.getComponent().getClassName());
            // The URL travels in the "name" extra.
            assertEquals(expected[2 * i + 1], web.getStringExtra("name"));
        }
    }

    @Test
    public void webViewLoadsTheSiteAndKeepsEveryLinkOnIt() throws Exception {
        Activity activity = start(SeniorWebViewActicity.class, "name", "https://site.example/");
        WebView web = activity.findViewById(R.id.wb);
        assertEquals("https://site.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        web.loadUrl("https://other.example/");
        // The client claims the other URL, and afterwards the last load is the start URL again, so
        // a link never leaves the given site.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals("https://site.example/", shadowOf(web).getLastLoadedUrl());
        // fanhui closes the screen.
        Device.click(activity.findViewById(R.id.fanhui));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statisticsRowsShowCountsAndClickTimesAndReloadOnResume() throws Exception {
        Device.installApp(Device.ALPHA, "Alpha");
        Device.clicks(Device.ALPHA, 2);
        long clickTime = Device.app().getSharedPreferences("click_app", 0).getLong(Device.ALPHA + "time", 0);
        Launch.bindAppService();
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.vp_content)).setCurrentItem(2, false);
        Launch.idleFor(0);
        RecyclerView rows = (RecyclerView) controller.get().findViewById(R.id.rv_click_apps);
        // A row reads label, " x" with the count, then the time of the last recorded click
        // formatted by TimeFormatter.
        assertEquals(List.of("Alpha", " x2", TimeFormatter.formatTime(clickTime)), Launch.visibleTexts(rows));
        // Tapping a row records a click, taking the count from 2 to 3.
        Device.click(rows.getChildAt(0));
        assertEquals(3, clicksOf(Device.ALPHA));
        // Pausing and resuming reloads the rows, which now show x3, and the total shows 3.
        controller.pause().resume();
        Launch.idleFor(0);
        rows = (RecyclerView) controller.get().findViewById(R.id.rv_click_apps);
        assertEquals(" x3", Launch.visibleTexts(rows).get(1));
        assertEquals("3", ((TextView) controller.get().findViewById(R.id.tv_click_count)).getText().toString());
    }

    @Test
    public void statisticsRowsShowTheLastUseFromUsageStats() throws Exception {
        Device.installApp(Device.ALPHA, "Alpha");
        // No clicks are recorded, yet the row shows the bucket's 4 launches and its last-use time,
        // so the usage stats supply both.
        Device.addDailyUsage(Device.ALPHA, 4, 987654321000L);
        RecyclerView rows = mainOnTab(2).findViewById(R.id.rv_click_apps);
        assertEquals(List.of("Alpha", " x4", TimeFormatter.formatTime(987654321000L)), Launch.visibleTexts(rows));
    }

    @Test
    public void settingsShowTheVersionOpenPrivacyAndKeepTheSwitches() throws Exception {
        Activity main = mainOnTab(3);
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.text_version_name)).getText().toString());
        Device.click(main.findViewById(R.id.relative_priacy_policy));
        assertEquals(PrivacyActivity.class.getName(), Device.nextStartedClass());
        SwitchCompat notification = main.findViewById(R.id.switch_notification);
        assertTrue(notification.isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.switch_screen)).isChecked());
        // Unchecking is kept across a new main screen, and the other switch stays checked.
        notification.setChecked(false);
        main = mainOnTab(3);
        assertFalse(((SwitchCompat) main.findViewById(R.id.switch_notification)).isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.switch_screen)).isChecked());
    }

    @Test
    public void privacyLoadsThePageAndItsFrameCloses() throws Exception {
        Activity privacy = Launch.start(new Intent(Device.app(), PrivacyActivity.class));
        assertEquals("https://app.example/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        // frame_1 closes the page.
        Device.click(privacy.findViewById(R.id.frame_1));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void tipsEnableOpensTheSettingsOfItsSourceAndCloses() throws Exception {
        // "usage" opens usage-access settings, "notificaion" the notification-listener settings,
        // and any other source opens nothing; the screen closes in every case.
        String[][] cases = {{"usage", Settings.ACTION_USAGE_ACCESS_SETTINGS},
                {"notificaion", "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"}, {"other", null}};
        for (String[] c : cases) {
            Activity tips = start(TipsActivity.class, "source", c[0]);
            Device.click(tips.findViewById(R.id.btn_enable));
            Intent opened = Device.nextStarted();
            assertEquals(c[1], opened == null ? null : opened.getAction());
            assertTrue(tips.isFinishing());
        }
        Activity tips = start(TipsActivity.class, "source", "usage");
        // btn_disable closes without opening anything.
        Device.click(tips.findViewById(R.id.btn_disable));
        assertNull(Device.nextStarted());
        assertTrue(tips.isFinishing());
    }

    private static void assertHomeOpened() {
        // The home screen opens as MAIN with the HOME category in a new task.
        Intent home = Device.nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void exitScreenShowsTheTotalAndClosesOrGoesHome() throws Exception {
        Device.installAlphaAndBetaClickedOnceAndTwice();
        Launch.bindAppService();
        Activity back = Launch.start(new Intent(Device.app(), BackActivity.class));
        // 3 is Alpha's 1 click plus Beta's 2.
        assertEquals("3", ((TextView) back.findViewById(R.id.text_times)).getText().toString());
        // img_cancel closes without going home, while img_back and the back key both close and go
        // home.
        Device.click(back.findViewById(R.id.img_cancel));
        assertTrue(back.isFinishing());
        assertNull(Device.nextStarted());
        back = Launch.start(new Intent(Device.app(), BackActivity.class));
        Device.click(back.findViewById(R.id.img_back));
        assertTrue(back.isFinishing());
        assertHomeOpened();
        back = Launch.start(new Intent(Device.app(), BackActivity.class));
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertHomeOpened();
    }
}
