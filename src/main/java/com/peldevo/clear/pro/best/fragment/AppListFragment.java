/*
 * Shows the apps supplied by AppService as a four-column grid of icons and labels, and a tap
 * starts the tapped app and records the click through ChatAppRanker. onCreateView inflates the
 * page and binds to AppService. Only when onServiceConnected delivers the binder does the fragment
 * take the service's app list and build the adapter, so the grid has no adapter until the service
 * connects. The ServiceConnection kept in connection is replaced on each new view and unbound in
 * onDestroy.
 */
package com.peldevo.clear.pro.best.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment {

    private RecyclerView appList;
    private AppService appService;
    private BaseRecyclerAdapter appAdapter;
    private ServiceConnection connection;
    private RelativeLayout adLayout;

    /**
     * Starts empty and is replaced, not filled, by the service's list in onServiceConnected.
     * bindData and the click listener both read this field, so they always see the latest list.
     */
    private List<ChatAppBean> apps = new ArrayList<>();
    private Handler handler = new Handler();

    /**
     * Builds a new layout manager, animator and adapter on every call. It must run after apps
     * holds the service's list, because the adapter is created over apps and every row indexes
     * into it.
     */
    private void setupRecyclerView() {
        appList.setLayoutManager(new GridLayoutManager(getContext(),4));

        appList.setItemAnimator(new DefaultItemAnimator());
        appAdapter = new BaseRecyclerAdapter(apps, R.layout.item_app_icon) {
            @Override
            public void bindData(ViewHolder holder, int position) {
                TextView nameText = (TextView) holder.findView(R.id.tv_name);
                ImageView icon = (ImageView) holder.findView(R.id.iv_app);
                // The row position is used directly as an index into apps, so row order and list
                // order must be the same.
                ChatAppBean app = apps.get(position);
                nameText.setText(app.getLabel());
                icon.setImageDrawable(app.getIcon());
            }
        };
        appAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = apps.get(position).getPackageName();
                // A package without a launch intent is not started, but its click is still
                // recorded on the next line, because launchApp returns quietly in that case.
                launchApp(getContext(),packageName);
                ChatAppRanker.recordClick(getContext(), packageName);
                // Rebinds the rows after the click is recorded, so they show the current state of
                // each ChatAppBean.
                appAdapter.notifyDataChanged();
            }
        });
        appList.setAdapter(appAdapter);
    }

    /**
     * Starts the app through the launch intent that PackageManager returns for the package. A
     * package that has none, such as one uninstalled meanwhile, is not started.
     */
    private void launchApp(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null)
            context.startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_app_list, container, false);
        appList = (RecyclerView) v.findViewById(R.id.rv_app_list);
        adLayout = (RelativeLayout)v.findViewById(R.id.relative_ad_5);
        // A fragment instance can create its view more than once. The binding from the earlier
        // view is released here before a new connection object replaces it.
        if(connection != null)
            getActivity().unbindService(connection);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast works only for an in-process binding whose binder is
                // AppService.LocalBinder. Any other binder type throws ClassCastException.
                appService = ((AppService.LocalBinder) service).getService();
                apps = appService.getApps();
                setupRecyclerView();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts AppService if it is not already running. The binding is made on
        // the activity, so onDestroy, or the next onCreateView, unbinds through the same activity.
        getActivity().bindService(new Intent(getActivity(), AppService.class), connection, Context.BIND_AUTO_CREATE);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connection is null only when onCreateView never ran, and then there is no binding to
        // release.
        if(connection != null)
            getActivity().unbindService(connection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Last native ad display time; read but currently unused.
        SharedPreferences prefs = getActivity().getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        Long time = prefs.getLong("show_native_ad_time",0);
    }
}
