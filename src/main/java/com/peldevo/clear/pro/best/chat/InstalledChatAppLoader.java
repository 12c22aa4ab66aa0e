/*
 * Queries every activity that answers MAIN with the LAUNCHER category, keeps the first one seen
 * per package, and builds a bean with its package, loaded label and icon. The finished list goes
 * to the callback on the calling thread before this method returns.
 */
package com.peldevo.clear.pro.best.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.peldevo.clear.pro.best.bean.ChatAppBean;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Loads one bean per installed package that has a launcher activity, and hands the list on
 * synchronously.
 */
public class InstalledChatAppLoader {

    public void loadInstalled(Context context, ChatAppLoadCallbacks.LoadCallback callback) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LinkedList<ChatAppBean> apps = new LinkedList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // add returns false for a package already seen, so a package with two launcher
            // activities yields one bean, named after its first activity.
            if (seen.add(packageName)) {
                ChatAppBean bean = new ChatAppBean();
                bean.setPackageName(packageName);
                bean.setLabel(String.valueOf(info.loadLabel(pm)));
                bean.setIcon(info.loadIcon(pm));
                apps.add(bean);
            }
        }
        // Called even when nothing was found, with an empty list.
        callback.onLoaded(apps);
    }
}
