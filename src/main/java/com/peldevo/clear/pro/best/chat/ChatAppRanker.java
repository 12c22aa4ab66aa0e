/*
 * recordClick raises a package's stored count and stamps the time; rank keeps the given apps and
 * fills one result list, which refresh later clears and rebuilds in place. Callers that hold the
 * returned list therefore see new counts after a refresh without asking again. refresh does
 * nothing but empty the list until rank has supplied the apps.
 */
package com.peldevo.clear.pro.best.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevo.clear.pro.best.bean.ChatAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ranks apps by the clicks recorded in the "click_app" preferences: the count under the package
 * name, the time of the last click under the package name plus "time".
 */
public class ChatAppRanker {
    private static final String PREFS = "click_app";

    private List<ChatAppBean> apps;
    private final List<ChatAppBean> ranking = new ArrayList<>();

    public static void recordClick(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first click stores 1; apply writes to disk later, but
        // the in-memory values change at once, so the next read sees them.
        prefs.edit()
                .putLong(packageName, prefs.getLong(packageName, 0) + 1)
                .putLong(packageName + "time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Returns the given apps that have a recorded click, most clicked first. The list returned is
     * kept, and refresh recomputes it in place.
     */
    public List<ChatAppBean> rank(Context context, List<ChatAppBean> apps) {
        this.apps = apps;
        refresh(context);
        return ranking;
    }

    public void refresh(Context context) {
        // Emptied first so an app is never listed twice and the same list object stays with
        // callers.
        ranking.clear();
        if (apps == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (ChatAppBean app : apps) {
            long count = prefs.getLong(app.getPackageName(), 0);
            // Apps never clicked are left out of the ranking.
            if (count > 0) {
                app.setClickCount(count);
                app.setLastUsed(prefs.getLong(app.getPackageName() + "time", 0));
                ranking.add(app);
            }
        }
        // Descending by count; the sort is stable, so equal counts keep the order of the given
        // apps. Example: Alpha 1 and Beta 2 give Beta, then Alpha.
        Collections.sort(ranking, new Comparator<ChatAppBean>() {
            @Override
            public int compare(ChatAppBean a, ChatAppBean b) {
                return Long.compare(b.getClickCount(), a.getClickCount());
            }
        });
    }
}
