/*
 * Stand-in for umeng's statistics agent (MobclickAgent), whose served jars fail the JVM's
 * verifier. It has the members the app calls and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        /**
         * Only E_UM_NORMAL exists here, while umeng's enum also has a game scenario type.
         */
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
