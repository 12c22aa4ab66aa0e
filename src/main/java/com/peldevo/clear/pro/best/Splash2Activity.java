/*
 * Shows click counts per tracked app as a pie chart and a list, then moves on to MainActivity.
 * onCreate binds to AppService. When the connection arrives, the service's analysis list replaces
 * chatApps, and refreshView totals the counts and builds or updates the pie, the list adapter and
 * the total label. A ten-second delayed task, the back key and the toolbar's up button each finish
 * this screen and start MainActivity. onDestroy unbinds the service and removes any pending
 * delayed task.
 */
package com.peldevo.clear.pro.best;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.clear.pro.best.base.BaseActivity;
import com.peldevo.clear.pro.best.base.BaseRecyclerAdapter;
import com.peldevo.clear.pro.best.bean.ChatAppBean;
import com.peldevo.clear.pro.best.service.AppService;
import com.peldevo.clear.pro.best.widget.PieView;

import java.util.ArrayList;
import java.util.List;

public class Splash2Activity extends BaseActivity {
    private Toolbar toolbar;
    private PieView pieView;
    private TextView clickCountText;
    private RecyclerView appList;
    /**
     * Null until the first refreshView, which uses it to tell whether the list still needs to be
     * set up.
     */
    private BaseRecyclerAdapter appAdapter;
    private long totalClicks;
    private ServiceConnection serviceConnection;
    private AppService appService;
    /**
     * bindData reads this field at bind time, so list items are drawn from whatever list the field
     * holds then.
     */
    private List<ChatAppBean> chatApps = new ArrayList<>();
    private RelativeLayout adLayout12;
    private Handler handler = new Handler();

    private void bindViews() {
        pieView = (PieView) findViewById(R.id.pv_content);
        clickCountText = (TextView) findViewById(R.id.tv_click_count);
        appList = (RecyclerView) findViewById(R.id.rv_click_apps);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Runs on each service connection and recomputes totalClicks first. The first call sets the
     * layout manager, animator and adapter; later calls only notify the existing adapter and
     * repaint the pie and the total.
     */
    private void refreshView() {
        computeTotal();
        if (appAdapter != null) {
            appAdapter.notifyDataChanged();
            pieView.setParts(getPartSizes());
            clickCountText.setText(String.valueOf(totalClicks));
        } else {

            pieView.setParts(getPartSizes());

            appList.setLayoutManager(new LinearLayoutManager(this));
            appList.setItemAnimator(new DefaultItemAnimator());
            appAdapter = new BaseRecyclerAdapter(chatApps, R.layout.item_app_click) {
                @Override
                public void bindData(BaseRecyclerAdapter.ViewHolder holder, int position) {
                    ImageView iconImg = (ImageView) holder.findView(R.id.iv_app);
                    TextView nameText = (TextView) holder.findView(R.id.tv_name);
                    TextView countText = (TextView) holder.findView(R.id.tv_count);
                    ChatAppBean chatApp = chatApps.get(position);
                    iconImg.setImageDrawable(chatApp.getIcon());
                    nameText.setText(chatApp.getLabel());
                    // Example: a count of 12 is shown as "12 x".
                    countText.setText(chatApp.getClickCount() + " x");
                }
            };
            appList.setAdapter(appAdapter);
            clickCountText.setText(String.valueOf(totalClicks));

            adLayout12 = (RelativeLayout) findViewById(R.id.relative_ad_12);
        }
    }

    private void computeTotal() {
        // Resets before summing, so repeated refreshes do not add onto an earlier total. Example:
        // counts 4, 0 and 6 give 10.
        totalClicks = 0;
        if (chatApps != null) {
            for (ChatAppBean app : chatApps) {
                totalClicks += app.getClickCount();
            }
        }
    }

    /**
     * Builds one part per app, in list order, sized by raw click count; a null list gives an empty
     * array. Example: counts 4, 0 and 6 give {4, 0, 6}.
     */
    private long[] getPartSizes() {
        long[] sizes;

        if (chatApps != null) {
            sizes = new long[chatApps.size()];
            for (int index = 0; index < sizes.length; index++) {
                sizes[index] = chatApps.get(index).getClickCount();
            }
        } else {
            sizes = new long[0];
        }

        return sizes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        bindViews();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppService.LocalBinder binder = (AppService.LocalBinder) service;
                appService = binder.getService();
                chatApps = appService.getAnalysisResult();
                // A null result is replaced with an empty list, so the total, the pie parts and
                // the adapter all see zero apps.
                if (chatApps == null) {
                    chatApps = new ArrayList<>();
                }
                refreshView();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(this, AppService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Move on to the main screen after 10 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(Splash2Activity.this, MainActivity.class);
                startActivity(intent);
            }
        }, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // A screen closed by back or up before ten seconds does not open MainActivity again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and replaced by opening MainActivity, the same outcome as waiting out
        // the delay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent intent = new Intent(Splash2Activity.this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                Intent intent = new Intent(Splash2Activity.this, MainActivity.class);
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ones not matched by the switch, so no item
        // reaches the default handling.
        return true;
    }
}
