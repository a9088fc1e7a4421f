package com.qualeria.base.ppcore;

import android.content.Context;

/**
 * 启动P2P播放内核（com.ipmacro.ppcore）
 */
public class PpCoreLauncher {

    public static void launch(Context context) {
    }
}
