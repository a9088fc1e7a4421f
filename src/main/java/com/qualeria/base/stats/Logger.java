/*
 * A thin wrapper over android.util.Log: log and info both write at info level, while debug lines
 * are dropped until enableDebug.
 */
package com.qualeria.base.stats;

import android.util.Log;

/**
 * Log output of the app; debug lines are written only after the rapid-tap switch has turned them on.
 */
public class Logger {

    private static boolean debugEnabled = false;

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Called after many rapid key presses: turns the debug output on.
     */
    public static void enableDebug() {
        // Nothing here turns it off again, so debug output lasts for the rest of the process.
        debugEnabled = true;
    }
}
