/*
 * Keeps the installed chat apps, loaded once in onCreate, and on request builds a list of those
 * apps with their launch counts and last-use times from daily usage buckets covering the past
 * year. When there are no usage buckets, or none match an installed app with launches, the list
 * comes from ChatAppRanker instead. In-process clients bind through LocalBinder to reach the
 * running instance and then call getApps or getAnalysisResult. Those calls rely on onCreate having
 * already set apps and usageStatsManager. analysisResult persists between calls, so a later call
 * with no usage data can refresh the earlier result.
 */
package com.peldevo.clear.pro.best.service;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.peldevo.clear.pro.best.chat.ChatAppLoadCallbacks;
import com.peldevo.clear.pro.best.chat.ChatAppRanker;
import com.peldevo.clear.pro.best.chat.InstalledChatAppLoader;
import com.peldevo.clear.pro.best.bean.ChatAppBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 1. 从变量apps里面获取到全部app列表
 * 2. 使用usageStatsManager.queryUsageStats()方法获取手机近一年的app使用情况
 * 3. 遍历匹配，找出有启动记录的app
 * 4. 若没有结果，则采用analyzer.rank()方法生成列表
 * 5. onCreate()方法作为获取安装app列表与使用情况管理器的入口
 */

public class AppService extends Service {

    /**
     * Stays null until the loader's onLoaded callback assigns the installed chat apps.
     */
    private List<ChatAppBean> apps;
    private ChatAppRanker analyzer = new ChatAppRanker();
    /**
     * Result of the last getAnalysisResult call; kept so that a call with no usage data can reuse
     * and refresh it.
     */
    private List<ChatAppBean> analysisResult;
    /**
     * Set in onCreate; getRecentUsageStats dereferences it, so it must be set before any analysis
     * request.
     */
    private UsageStatsManager usageStatsManager;

    /**
     * Returned from onBind so bound clients in the same process can call this service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }


    private UsageStatsManager getUsageStatsManager() {
        return (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
    }

    /**
     * Daily buckets, covering one year back from now.
     */
    private List<UsageStats> getRecentUsageStats() {
        //query usage data for the last year
        Calendar calendar = Calendar.getInstance();
        // The end time is read before the calendar is moved back, so the same instance yields both
        // ends of the one-year window.
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        long startTime = calendar.getTimeInMillis();
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
    }

    public List<ChatAppBean> getApps() {
        return apps;
    }

    /**
     * Follows one of three paths: no usage buckets refreshes or ranks, buckets present rebuilds
     * the list from launch counts, and an empty outcome from either path falls back to rank.
     */
    public List<ChatAppBean> getAnalysisResult() {
        List<UsageStats> list;

        // On this path analysisResult is not reassigned when a cached result exists; the ranker is
        // only asked to refresh.
        if (getRecentUsageStats().isEmpty()) {
            if (analysisResult != null && !analysisResult.isEmpty()) {
                Log.v("xq_poi", "222");
                analyzer.refresh(this);
            } else {
                Log.v("xq_poi", "111");
                analysisResult = analyzer.rank(this, apps);
            }
        } else {
            List<ChatAppBean> mAnalysis = new ArrayList<>();
            // The stats are queried again here, and this second list is the one matched below.
            list = getRecentUsageStats();

            // Every bucket is compared with every installed app, so the work grows with buckets
            // times apps.
            for (int i = 0; i < list.size(); i++) {
                Log.v("xxx2", "appsize: " + apps.size() + "   listsize: " + list.size());
                // Each daily bucket is matched separately; a package that appears in several
                // buckets gets one row with their launches added up and the latest use.
                for (int j = 0; j < apps.size(); j++) {
                    if (list.get(i).getPackageName().equals(apps.get(j).getPackageName())) {
                        try {
                            // The launch count is read reflectively from the field mLaunchCount;
                            // any failure lands in the catch below and only skips this bucket-app
                            // pair.
                            Field field = list.get(i).getClass().getDeclaredField("mLaunchCount");
                            // Buckets with zero launches are ignored, so an app that was only in
                            // the foreground without a launch gets no row.
                            if (field.getInt(list.get(i)) > 0) {
                                ChatAppBean bean = null;
                                // Looks for a row already made for this package; at most one can
                                // exist because a row is only added when none is found.
                                for (ChatAppBean added : mAnalysis) {
                                    if (added.getPackageName().equals(apps.get(j).getPackageName())) {
                                        bean = added;
                                    }
                                }
                                // Merging example: buckets with 3 and then 2 launches give a click
                                // count of 5 and the later of the two last-used times; continue
                                // then moves on to the next installed app.
                                if (bean != null) {
                                    bean.setClickCount(bean.getClickCount() + field.getInt(list.get(i)));
                                    bean.setLastUsed(Math.max(bean.getLastUsed(), list.get(i).getLastTimeUsed()));
                                    continue;
                                }
                                // Label and icon come from the installed-app entry, while the
                                // usage data come from the bucket.
                                bean = new ChatAppBean();
                                bean.setPackageName(apps.get(j).getPackageName());
                                bean.setLabel(apps.get(j).getLabel());
                                bean.setIcon(apps.get(j).getIcon());
                                bean.setLastUsed(list.get(i).getLastTimeUsed());
                                bean.setClickCount(list.get(i).getClass().getDeclaredField("mLaunchCount").getInt(list.get(i)));
                                Log.v("xxx3", "name: " + bean.getLabel() + "   times: " + bean.getClickCount());
                                mAnalysis.add(bean);
                                if (mAnalysis != null) {
                                    Log.v("xxx4", "size: " + mAnalysis.size());
                                } else {
                                    Log.v("xxx4", "mAnalysis is null");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v("xxx6", "error: " + e.getMessage());
                        }
                    }
                }
            }

            // The fresh matches become the result; lists handed out earlier are left as they are.
            analysisResult = mAnalysis;
            if (analysisResult != null) {
                Log.v("xxx5", "size: " + analysisResult.size());
            } else {
                Log.v("xxx5", "mAnalysis is null");
            }
        }

        // Covers usage buckets that exist but match no installed app with launches, and a refresh
        // path that had no cached result.
        if (analysisResult == null || analysisResult.isEmpty()) {
            Log.v("xq_poi", "111");
            analysisResult = analyzer.rank(this, apps);
        }

        return analysisResult;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created for each bind; each one refers to this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        InstalledChatAppLoader loader = new InstalledChatAppLoader();
        // Until onLoaded runs, apps is null and getAnalysisResult cannot use it.
        loader.loadInstalled(this, new ChatAppLoadCallbacks.LoadCallback() {
            @Override
            public void onLoaded(LinkedList<ChatAppBean> localChatApps) {
                apps = localChatApps;
            }
        });
        usageStatsManager = getUsageStatsManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests get the default Service behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

}
