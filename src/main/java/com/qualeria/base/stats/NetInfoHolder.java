/*
 * Keeps the latest LocalNetInfo in memory and persists it through DataStore on the shared cached
 * thread pool. setCachedNetInfo updates memory at once and saves in the background. refreshNetInfo
 * reads the stored copy in the background and replaces the memory value only when one exists. The
 * getters return an empty string until a value has been set or loaded.
 */
package com.qualeria.base.stats;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.LocalNetInfo;

public class NetInfoHolder {
    /**
     * volatile, so a value written by a pool thread in loadNetInfo is seen by threads calling the
     * getters.
     */
    private static volatile LocalNetInfo cachedNetInfo;

    public static String getRegion() {
        return cachedNetInfo == null ? "" : cachedNetInfo.getRegion();
    }

    public static void setCachedNetInfo(LocalNetInfo netInfo) {
        if (netInfo != null) {
            NetInfoHolder.cachedNetInfo = netInfo;
            saveNetInfo(NetInfoHolder.cachedNetInfo);
        }
    }

    public static String getIsp() {
        return cachedNetInfo == null ? "" : cachedNetInfo.getIsp();
    }

    /**
     * Returns at once. The cache changes only after the background read finishes.
     */
    public static void refreshNetInfo() {
        loadNetInfo();
    }

    private static void saveNetInfo(final LocalNetInfo netInfo) {
        if (netInfo != null) {
            // The catch covers failure to submit the task. An exception thrown inside run is not
            // caught here.
            try {
                BaseApplication.getCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        DataStore.saveObject(BaseApplication.getAppContext(), StringDecryptor.decrypt(""), netInfo);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void loadNetInfo() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LocalNetInfo netInfo = (LocalNetInfo) DataStore.getObject(BaseApplication.getAppContext(), StringDecryptor.decrypt(""));
                if (netInfo != null) {
                    cachedNetInfo = netInfo;
                }
            }
        });
    }
}
