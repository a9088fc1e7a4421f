/*
 * launch accepts a context and does nothing, so calling it has no effect.
 */
package com.qualeria.base.ppcore;

import android.content.Context;

/**
 * 启动P2P播放内核（com.ipmacro.ppcore）。
 * 内核的替代实现没有全局的启动：每个下载器在StreamLoader启动时各自开始，这里无事可做。
 */
public class PpCoreLauncher {

    public static void launch(Context context) {
    }
}
