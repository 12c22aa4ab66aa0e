/*
 * Casts findViewById to the type the caller expects; a wrong type fails with ClassCastException at
 * the call site.
 */
package com.peldevo.clear.pro.best.util;

import android.app.Activity;
import android.view.View;

public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int viewId) {
        return (T) activity.findViewById(viewId);
    }
}
