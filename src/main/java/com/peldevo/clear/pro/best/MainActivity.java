/*
 * Hosts the app's four-tab main screen and starts several side tasks from it. onCreate inflates
 * the layout and builds the ViewPager and its tab icons. It calls ClearNotifier, registers a
 * time-tick receiver and a battery receiver, and schedules a permission request for two seconds
 * later. When the last year's usage stats come back empty, it opens TipsActivity with source
 * "usage". The battery receiver writes a timestamp to the battery_time preferences when the level
 * is at or below 20 percent. onDestroy unregisters both receivers, and the back key opens
 * BackActivity instead of leaving.
 */
package com.peldevo.clear.pro.best;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldevo.clear.pro.best.base.BaseActivity;
import com.peldevo.clear.pro.best.fragment.AppListFragment;
import com.peldevo.clear.pro.best.fragment.SettingsFragment;
import com.peldevo.clear.pro.best.fragment.SocialSitesFragment;
import com.peldevo.clear.pro.best.fragment.StatisticFragment;
import com.peldevo.clear.pro.best.util.ClearNotifier;
import com.peldevo.clear.pro.best.util.ViewFinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MainActivity extends BaseActivity implements View.OnTouchListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private FrameLayout adContainer;
    private TextView titleText;

    private Handler handler = new Handler();
    /**
     * Permissions checked two seconds after start; only those not yet granted are requested, all
     * together, under request code 292.
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Filled only by the delayed runnable; each activity instance gets a fresh list.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar calendar = Calendar.getInstance();
            int min = calendar.get(Calendar.MINUTE);

        }
    };

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;

            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

            // The cast applies to level before the division, so the division is done in float;
            // with int division, 15 / 100 would be 0. Example: level 15 and scale 100 give 15.0,
            // so percent is 15 and the low branch runs; level 87 stores nothing.
            float nowPower = (float) level / scale * 100;
            int percent = (int) nowPower;
            // Remember when the battery was last seen low, at most every 30 minutes
            if (percent <= 20) {
                SharedPreferences sp = getSharedPreferences("battery_time", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // A key that was never written reads as 0, so the first low reading always passes
                // the time check.
                Long last = sp.getLong("time", 0);
                if (System.currentTimeMillis() - last > 1800000) {
                    // Readings inside the window leave the older value in place, so "time" marks
                    // the first low reading of each window.
                    editor.putLong("time", System.currentTimeMillis());
                    editor.apply();
                }
            }
        }
    };
    private UsageStatsManager usageStatsManager;

    private void setAdTouchListener() {
        adContainer.setOnTouchListener(this);
    }

    private void bindViews() {
        viewPager = ViewFinder.findView(this, R.id.vp_content);
        tabLayout = ViewFinder.findView(this, R.id.tl_title);
    }

    /**
     * Must follow bindViews, since it uses viewPager and tabLayout.
     */
    private void setupTabs() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (new Random().nextInt(100) < 10) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager creates one tab per adapter page, so the four getTabAt calls below
        // rely on MainPagerAdapter reporting four pages; with fewer pages, getTabAt returns null
        // and a NullPointerException is thrown during onCreate.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setIcon(R.drawable.ic_tab0);
        } else {
            throw new NullPointerException("tab0");
        }
        tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setIcon(R.drawable.ic_tab1);
        } else {
            throw new NullPointerException("tab1");
        }

        tab = tabLayout.getTabAt(2);
        if (tab != null) {
            tab.setIcon(R.drawable.ic_tab2);
        } else {
            throw new NullPointerException("tab2");
        }

        tab = tabLayout.getTabAt(3);
        if (tab != null) {
            tab.setIcon(R.drawable.ic_tab3);
        } else {
            throw new NullPointerException("tab4");
        }
    }

    /**
     * Runs on the Handler created with the activity, two seconds after this call. Below Android M,
     * permissions are granted at install time, so the runnable does nothing there.
     */
    private void requestPermissionsDelayed() {
        Log.v("xq_msg", "start");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String permission : permissions) {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, permission) !=
                                PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(permission);
                        }
                    }
                    if (pendingPermissions.size() > 0) {
                        // The same request code, 292, is matched in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(MainActivity.this, pendingPermissions.toArray(new String[pendingPermissions.size()]),
                                292);
                    }

                }
            }
        }, 2000);
    }


    private void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, intentFilter);
    }

    // Daily usage stats of the last year; empty when usage access is not granted
    private List<UsageStats> getUsageStats() {
        usageStatsManager = getUsageStatsManager();
        Calendar calendar = Calendar.getInstance();
        long end = calendar.getTimeInMillis();
        // end is read before the calendar moves back, so begin is the same moment exactly one
        // calendar year earlier.
        calendar.add(Calendar.YEAR, -1);
        long begin = calendar.getTimeInMillis();
        return usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
    }

    private UsageStatsManager getUsageStatsManager() {
        return (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are bound before setupTabs and setAdTouchListener use them.
        bindViews();
        adContainer = (FrameLayout) findViewById(R.id.ad);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.app_name);
        adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setupTabs();
        ClearNotifier.showNotification(this,0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 60 * 1000);
        registerTimeReceiver();
        requestPermissionsDelayed();
        setAdTouchListener();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it registers, and then every later change until onDestroy.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // An empty result is treated as usage access not granted; TipsActivity reads the "usage"
        // source to open the usage-access settings.
        if (getUsageStats().isEmpty()) {
            Intent intent = new Intent(this, TipsActivity.class);
            intent.putExtra("source", "usage");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are field initialisers registered in onCreate, so this unregisters what
        // onCreate registered.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }

        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the default back handling never runs here; BackActivity
        // opens on top while this activity stays in the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(MainActivity.this, BackActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This parameter hides the static field of the same name; it lists the permissions that
        // were requested, in request order.
        if (permissions == null) {
            return;
        }
        switch (requestCode) {
            case 292:
                // Index permissions.length - 2 is the second-to-last requested permission, and the
                // length checks keep it in range. Example: if all five were pending, it checks
                // ACCESS_FINE_LOCATION; if only READ_CALL_LOG and READ_EXTERNAL_STORAGE were
                // pending, it checks READ_CALL_LOG.
                if (permissions.length >= 2 && grantResults.length >= permissions.length
                        && grantResults[permissions.length - 2] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("xq_musg", "start0");

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("interstitialAd", MODE_PRIVATE);
        Long lastShowTime = sp.getLong("show_time", 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

        }
        // Returning false leaves the touch unconsumed, so the container's click listener still
        // gets the event.
        return false;
    }

    /**
     * Serves four fragments created once, together with the adapter; FragmentPagerAdapter calls
     * getItem only when the FragmentManager has no fragment yet for that position.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must not exceed the length of the fragments array, or getItem throws
         * ArrayIndexOutOfBoundsException; this value also sets how many tabs setupTabs gets.
         */
        private int pageCount = 4;
        private Fragment[] fragments = new Fragment[]{
                new AppListFragment(),
                new SocialSitesFragment(),
                new StatisticFragment(),
                new SettingsFragment()
        };

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to the app list, social sites, statistics and settings
            // fragments in that order, matching the icons ic_tab0 to ic_tab3.
            return fragments[position];
        }
    }
}
