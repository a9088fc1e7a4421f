/*
 * Starts app-wide services when the process is created and keeps one RequestManager that the
 * static start, stop and release calls drive. onCreate fills DeviceInfo, initializes modules,
 * network info and storage paths, then creates the manager, so the static calls do nothing before
 * onCreate has run.
 */
package com.sydabex.tvshop;

import com.sydabex.tvshop.core.RequestManager;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.cache.StoragePathCache;
import com.qualeria.base.stats.DeviceInfo;
import com.qualeria.base.stats.NetInfoHolder;

public class App extends BaseApplication {

    private static RequestManager mainHelper;
    /**
     * Set by start and cleared only by release; after stop alone, a later start skips the restart.
     */
    private static boolean helperStarted = false;

    public static void release() {
        stop();
        helperStarted = false;
    }

    public static void start() {
        if (!helperStarted && mainHelper != null) {
            mainHelper.restart();
            helperStarted = true;
        }
    }

    public static void stop() {
        if (mainHelper != null) {
            mainHelper.stop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DeviceInfo.getInstance().setVersionName(getVersionName(this));
        DeviceInfo.getInstance().setChannel(StringDecryptor.decrypt("FxkeBQAe"));

        initModules();
        NetInfoHolder.refreshNetInfo();
        StoragePathCache.getInstance();

        mainHelper = new RequestManager();
    }
}
