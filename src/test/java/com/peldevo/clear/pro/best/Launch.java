/*
 * Other test classes start screens through these helpers: bindAppService, then start or startNext,
 * with idleFor to move the main looper clock and visibleTexts to read what a screen shows.
 * bindAppService has to run before any activity starts, so that a bindService made during start-up
 * gets the service's binder. The launch test walks from the launcher screen through each activity
 * the app asks for until none is left, and on a screen with the vp_content pager it shows every
 * tab in turn.
 */
package com.peldevo.clear.pro.best;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevo.clear.pro.best.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric hosts the app and this class does only Android's part. It resolves the
 * manifest's launcher, creates AppService and hands its binder to bindService, starts the launcher
 * and then each activity the app asks for, printing each screen's visible texts and saving a PNG
 * of each under target/. Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /** Creates AppService as Android would and hands its binder to every bindService for it. */
    public static AppService bindAppService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, as the system would before any
        // bind.
        AppService service = Robolectric.setupService(AppService.class);
        Intent intent = new Intent(app, AppService.class);
        // Registered by component, so every bindService for AppService receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** The manifest's MAIN/LAUNCHER activity of this package. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the lookup to this app, so another installed launcher activity is never
        // chosen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // The explicit class name is what start reads to find the activity type.
        return main.setClassName(app, info.activityInfo.name);
    }

    /** Starts the activity an intent names, through its whole start. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // Throws ClassNotFoundException for a name not on the classpath and ClassCastException for
        // a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and makes the window visible, so the views have been
        // laid out.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted during start-up that are due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    public static Activity startNext() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component, such as a settings action, also gives null, which ends
        // the launch loop.
        return next == null || next.getComponent() == null ? null : start(next);
    }

    public static void idleFor(int seconds) {
        // Moves the clock forward and runs every delayed task that falls due; 0 runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // getGlobalVisibleRect is false for a view that is hidden, has a hidden ancestor or is
        // clipped away; empty texts are skipped. A parent's text comes before its children's.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + visibleTexts(decor));
        // createBitmap throws for a zero width or height, so the decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws when target
        // does not exist.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    @Test
    public void launch() throws Exception {
        bindAppService();
        Activity splash = start(launcherIntent());
        show(splash, splash.getClass().getSimpleName());
        // Ten seconds lets the splash's delayed move to the next screen happen, as StartTest
        // checks.
        idleFor(10);
        for (Activity activity = startNext(); activity != null; activity = startNext()) {
            ViewPager pager = activity.findViewById(R.id.vp_content);
            if (pager == null) {
                show(activity, activity.getClass().getSimpleName());
                continue;
            }
            for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
                // Switched without scrolling; idling then lets the new page fill before it is
                // drawn.
                pager.setCurrentItem(tab, false);
                shadowOf(Looper.getMainLooper()).idle();
                show(activity, activity.getClass().getSimpleName() + "-tab" + tab);
            }
        }
    }
}
