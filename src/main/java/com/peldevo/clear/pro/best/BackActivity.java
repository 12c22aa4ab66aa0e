/*
 * Shows the total click count of all apps tracked by AppService and lets the user close this
 * screen or go to the home screen. onCreate inflates the layout, wires the cancel and back images,
 * and binds to AppService. When the binding connects, the callback reads the analysis list and
 * writes the summed count into timesText. The same ServiceConnection object is passed to
 * bindService in onCreate and to unbindService in onDestroy. The system back key and the back
 * image both finish this activity and then bring up the launcher's home screen in a new task.
 */
package com.peldevo.clear.pro.best;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.clear.pro.best.base.BaseActivity;
import com.peldevo.clear.pro.best.bean.ChatAppBean;
import com.peldevo.clear.pro.best.service.AppService;

import java.util.ArrayList;
import java.util.List;

public class BackActivity extends BaseActivity {

    private ImageView cancelImage;
    private TextView timesText;
    /**
     * Starts at zero and is only ever added to, inside onServiceConnected.
     */
    private long totalClicks = 0;
    private AppService appService;
    private List<ChatAppBean> chatApps = new ArrayList<>();
    private ServiceConnection serviceConnection;
    private ImageView backImage;
    private RelativeLayout adLayout10;
    private RelativeLayout adLayout11;

    @Override
    public void onBackPressed() {
        // After the default back handling, the home intent brings up the launcher rather than the
        // activity underneath this one.
        super.onBackPressed();
        finish();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated activity_back
     * layout; called earlier, it would not find these views.
     */
    private void initViews() {
        cancelImage = (ImageView) findViewById(R.id.img_cancel);
        timesText = (TextView) findViewById(R.id.text_times);
        adLayout10 = (RelativeLayout) findViewById(R.id.relative_ad_10);
        adLayout11 = (RelativeLayout) findViewById(R.id.relative_ad_11);
        backImage = (ImageView) findViewById(R.id.img_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        initViews();
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppService.LocalBinder binder = (AppService.LocalBinder) service;
                appService = binder.getService();
                // The loop below needs this list to be non-null; an empty list leaves the total at
                // 0.
                chatApps = appService.getAnalysisResult();
                // Sum the click counts of all tracked apps
                for (ChatAppBean chatApp : chatApps) {
                    totalClicks = totalClicks + chatApp.getClickCount();
                }
                // Example: two apps with 3 and 5 clicks give a total of 8, which is shown as the
                // text "8".
                timesText.setText("" + totalClicks);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(this, AppService.class);
        // Binding is asynchronous, so timesText keeps its previous text until the callback above
        // runs.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is assigned in onCreate before bindService, so this check fails only if
        // onCreate stopped before that point.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }
}
