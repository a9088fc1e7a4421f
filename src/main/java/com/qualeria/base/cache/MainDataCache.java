/*
 * Holds the home and category data (MainListData) in memory and mirrors it, with its version
 * number, into DataStore. The constructor reads the stored version and queues an asynchronous disk
 * load. While that load runs, or once data is already shown, setMainData only saves its argument
 * and parks it in pendingData; the loader adopts it through applyPending when the disk copy is
 * missing or empty. Listeners learn that data is ready through MainDataLoadEndEvent. The saving
 * and loading flags, written from pool threads and read by callers, decide whether in-memory data
 * still counts as usable.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.MainDataClazz;
import com.qualeria.base.bean.MainDataSlot;
import com.qualeria.base.bean.MainListData;
import com.qualeria.base.event.MainDataLoadEndEvent;
import com.qualeria.base.stats.DataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页、分类数据缓存
 */
public class MainDataCache {

    private static MainDataCache instance;

    /**
     * Data served to callers; reads go straight to this field, so they see whatever the loader or
     * applyPending last assigned.
     */
    private volatile MainListData mainData;
    /**
     * Latest data passed to setMainData, kept until applyPending moves it into mainData.
     */
    private volatile MainListData pendingData;
    /**
     * Version of the data last adopted, or the stored version read at startup; 0 means none.
     */
    private int version;
    private volatile boolean saving;
    private volatile boolean loading;

    private MainDataCache() {
        version = (int) DataStore.getPref(StringDecryptor.decrypt(""), 0);
        saving = false;
        loading = false;
        loadFromDisk();
    }

    public static MainDataCache getInstance() {
        if (instance == null) {
            synchronized (MainDataCache.class) {
                if (instance == null) {
                    instance = new MainDataCache();
                }
            }
        }
        return instance;
    }

    /**
     * Linear scan returning the first class whose id equals id, skipping null entries and entries
     * with empty ids; null when there is no data or id is empty.
     */
    @Nullable
    public MainDataClazz findClazz(String id) {
        if (mainData != null && mainData.hasData() && !TextUtils.isEmpty(id)) {
            for (MainDataClazz item : mainData.getList()) {
                if (item == null || TextUtils.isEmpty(item.getId())) {
                    continue;
                }
                if (id.equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    public void setMainData(MainListData data) {
        pendingData = data;
        // With a load running or data already shown, the new data is only written to disk and kept
        // in pendingData; mainData changes later through applyPending or a new load.
        if (loading || mainData != null) {
            saveMainData(data);
        } else {
            // Otherwise the data is shown at once with its version and a success event is sent; a
            // null argument is also saved, which stores version 0.
            if (data != null) {
                version = data.getVersion();
            }
            mainData = data;
            saveMainData(mainData);
            MainDataLoadEndEvent.sendMainDataEvent(true, "");
        }
    }

    /**
     * Same lookup as findClazz, but a new empty list is returned when no class matches.
     */
    public List<MainDataSlot> getSlotList(String id) {
        if (mainData != null && !TextUtils.isEmpty(id) && mainData.hasData()) {
            for (MainDataClazz item : mainData.getList()) {
                if (item == null || TextUtils.isEmpty(item.getId())) {
                    continue;
                }
                if (id.equals(item.getId())) {
                    return item.getSlotList();
                }
            }
        }
        return new ArrayList<>();
    }

    public void saveMainData(final MainListData data) {
        // Set before the task is queued and cleared only after both writes finish, so
        // hasUsableData can still accept in-memory data during the gap.
        saving = true;
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DataStore.putData(StringDecryptor.decrypt(""), data);
                DataStore.putPref(StringDecryptor.decrypt(""),
                        data == null ? 0 : data.getVersion());
                saving = false;
            }
        });
    }

    public boolean hasStoredData() {
        // Stored data counts only when a nonzero version is known and DataStore still holds the
        // entry.
        return version != 0 && DataStore.hasData(StringDecryptor.decrypt(""));
    }

    public boolean hasData() {
        return mainData != null;
    }

    public boolean hasUsableData() {
        return (hasStoredData() || (saving && mainData != null));
    }

    /**
     * Can clear mainData as a side effect. Examples: mainData at version 5 with stored data gives
     * 5; mainData present, nothing stored and no save pending drops mainData and gives 0; no
     * mainData but stored data with version 3 gives 3.
     */
    public int getVersion() {
        int ver = 0;
        if (mainData != null && hasStoredData()) {
            ver = mainData.getVersion();
        } else {
            // 本地没有已保存的数据且不在保存中时，丢弃内存中的数据
            if (mainData != null && !saving) {
                mainData = null;
            }
            if (hasStoredData()) {
                ver = version;
            }
        }
        return ver;
    }

    /**
     * Does nothing while nothing is pending; otherwise the pending data and its version replace
     * the current ones.
     */
    public void applyPending() {
        if (pendingData != null) {
            mainData = pendingData;
            if (mainData != null) {
                version = mainData.getVersion();
            }
        }
    }

    public MainListData getMainData() {
        return mainData;
    }

    public List<MainDataClazz> getClazzList() {
        if (mainData != null && mainData.hasData()) {
            return mainData.getList();
        } else {
            return new ArrayList<>();
        }
    }

    public void loadFromDisk() {
        // Set on the caller thread before queueing, so a setMainData call that arrives before the
        // task runs parks its data instead of showing it.
        loading = true;
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                mainData = (MainListData) DataStore.getData(StringDecryptor.decrypt(""));
                if (mainData == null || !mainData.hasData()) {
                    // A missing or empty disk copy falls back to data received while loading.
                    applyPending();
                }
                if (mainData != null && mainData.hasData()) {
                    MainDataLoadEndEvent.sendMainDataEvent(true, "");
                }
                // Cleared last, so setMainData keeps parking data until the event has been sent.
                loading = false;
            }
        });
    }
}
