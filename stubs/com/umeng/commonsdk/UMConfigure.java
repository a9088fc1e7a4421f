/*
 * Stand-in for umeng's SDK set-up (UMConfigure), whose served jars fail the JVM's verifier.
 * It has the member the app calls and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
