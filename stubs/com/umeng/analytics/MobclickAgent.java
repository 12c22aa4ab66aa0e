/*
 * Keeps only the latest scenario type, in one static field.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which no registry serves: it keeps the scenario type it is
 * given and sends nothing anywhere.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static EScenarioType scenarioType;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }
}
