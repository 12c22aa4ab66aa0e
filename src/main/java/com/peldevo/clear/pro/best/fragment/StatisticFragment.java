/*
 * Shows per-app click statistics: a pie of click counts, a list of apps with their count and
 * last-use time, and the total click count. The fragment binds to AppService, and on connect it
 * takes getAnalysisResult into apps and calls setupView. setupView computes the total, feeds the
 * pie one value per app and builds the list adapter. onResume repeats the fetch and setup once the
 * service is bound, so the numbers update on return. A row's time comes from the bean's last-used
 * value when the usage stats query returns data, and otherwise from the "click_app" preferences.
 */
package com.peldevo.clear.pro.best.fragment;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.clear.pro.best.R;
import com.peldevo.clear.pro.best.base.BaseFragment;
import com.peldevo.clear.pro.best.base.BaseRecyclerAdapter;
import com.peldevo.clear.pro.best.chat.ChatAppRanker;
import com.peldevo.clear.pro.best.bean.ChatAppBean;
import com.peldevo.clear.pro.best.service.AppService;
import com.peldevo.clear.pro.best.util.TimeFormatter;
import com.peldevo.clear.pro.best.widget.PieView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticFragment extends BaseFragment {
    private PieView pieView;
    private RecyclerView clickAppList;
    private BaseRecyclerAdapter clickAdapter;
    private TextView clickCountText;
    private AppService appService;
    private ServiceConnection connection;
    private RelativeLayout adLayout;

    private List<ChatAppBean> apps = new ArrayList<>();
    /**
     * Holds the sum of getClickCount over apps. computeTotal recomputes it on each setupView call,
     * not when a click is recorded.
     */
    private long totalClicks;
    private SharedPreferences clickPrefs;
    private UsageStatsManager usageStatsManager;

    private Handler handler = new Handler();

    /**
     * Resets the total to 0 before adding, so repeated calls do not accumulate. For counts 3, 0
     * and 5 the total is 8, and an empty list gives 0.
     */
    private void computeTotal() {
        totalClicks = 0;
        for(ChatAppBean app : apps) {
            totalClicks += app.getClickCount();
        }
    }

    private void setupView() {
        computeTotal();

        // The pie is set from apps in list order, the same order that the adapter below uses for
        // its rows.
        pieView.setParts(getPartValues());

        clickAppList.setLayoutManager(new LinearLayoutManager(getContext()));
        clickAppList.setItemAnimator(new DefaultItemAnimator());
        Log.v("xq_yhn","size1: "+apps.size());
        clickAdapter = new BaseRecyclerAdapter(apps, R.layout.item_app_click) {
            @Override
            public void bindData(ViewHolder holder, int position) {
                Log.v("xq_yhn","size2: "+apps.size());
                ImageView icon = (ImageView) holder.findView(R.id.iv_app);
                TextView nameText = (TextView) holder.findView(R.id.tv_name);
                TextView countText = (TextView) holder.findView(R.id.tv_count);
                TextView timesText = (TextView) holder.findView(R.id.tv_times);
                ChatAppBean app = apps.get(position);
                icon.setImageDrawable(app.getIcon());
                nameText.setText(app.getLabel());
                countText.setText(" x" + app.getClickCount());
                // Reopens the "click_app" preferences for every bound row. The fallback time is
                // read from the key made of the package name followed by "time".
                clickPrefs = getActivity().getSharedPreferences("click_app", Context.MODE_PRIVATE);
                // Without usage stats, fall back to the locally stored click time.
                if(getUsageStatsList().isEmpty()) {
                    // A stored time of 0 counts as no time, and 0 is also the default for a
                    // missing key. In that case the row's time text is not set.
                    if(clickPrefs.getLong(app.getPackageName() + "time", 0) != 0) {
                        timesText.setText(TimeFormatter.formatTime(clickPrefs.getLong(app.getPackageName() + "time", 0)));
                    }
                }else {
                    // A last-used value of 0 likewise leaves the time text unset.
                    if(app.getLastUsed() != 0) {
                        timesText.setText(TimeFormatter.formatTime(app.getLastUsed()));
                    }
                }
            }
        };
        clickAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = apps.get(position).getPackageName();
                // Unlike the app grid, a tap here only records a click and does not start the app.
                ChatAppRanker.recordClick(getContext(), packageName);
                clickAdapter.notifyDataChanged();
            }
        });
        clickAppList.setAdapter(clickAdapter);

        // Shows the total computed at the start of setupView. Clicks recorded through the listener
        // above rebind the rows but leave this text as it is until setupView runs again.
        clickCountText.setText(String.valueOf(totalClicks));
    }

    /**
     * Copies each app's click count in list order, so counts 3, 0 and 5 give {3, 0, 5}. An empty
     * apps list gives a zero-length array.
     */
    private long[] getPartValues() {
        long[] values = new long[apps.size()];
        for(int i = 0; i < values.length; i++) {
            values[i] = apps.get(i).getClickCount();
        }
        return values;
    }

    private UsageStatsManager getUsageStatsManager() {
        return (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * Queries daily buckets from exactly one year ago up to now. The query runs once per bound
     * row, because bindData calls this method.
     */
    private List<UsageStats> getUsageStatsList() {
        usageStatsManager = getUsageStatsManager();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        long beginTime = calendar.getTimeInMillis();
        // Daily buckets for the past year. When the result is empty, bindData falls back to the
        // click times stored in preferences.
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_statistic, container, false);
        pieView = (PieView) v.findViewById(R.id.pv_content);
        clickAppList = (RecyclerView) v.findViewById(R.id.rv_click_apps);
        clickCountText = (TextView) v.findViewById(R.id.tv_click_count);
        adLayout = (RelativeLayout)v.findViewById(R.id.relative_ad_6);
        // Releases the binding made by an earlier view of this fragment instance, so that only the
        // new connection stays bound.
        if(connection != null)
            getActivity().unbindService(connection);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                appService = ((AppService.LocalBinder) service).getService();
                // Replaces apps before setupView, which sums, charts and lists this new list.
                apps = appService.getAnalysisResult();
                setupView();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts AppService if needed. onDestroy, or the next onCreateView,
        // unbinds through the same activity.
        getActivity().bindService(new Intent(getActivity(), AppService.class), connection, Context.BIND_AUTO_CREATE);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(connection != null)
            getActivity().unbindService(connection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // appService stays null until the first connection. On the first resume, setupView
        // therefore runs only from onServiceConnected. Later resumes refetch the result and
        // rebuild the adapter and chart.
        if (appService != null) {
            apps = appService.getAnalysisResult();
            setupView();
        }
        // Last native ad display time; read but currently unused.
        SharedPreferences prefs = getActivity().getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        Long time = prefs.getLong("show_native_ad_time",0);
    }
}
