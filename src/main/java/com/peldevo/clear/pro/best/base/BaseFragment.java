package com.peldevo.clear.pro.best.base;

import android.support.v4.app.Fragment;

/**
 * Common superclass of the main screen's pages.
 */
public class BaseFragment extends Fragment {
}
