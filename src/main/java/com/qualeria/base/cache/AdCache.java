/*
 * Keeps one process-wide advertisement list. The singleton reads it synchronously from DataStore
 * when it is first created, and setAdList writes each replacement back on a background pool
 * thread. findAdById and getVersion read only the in-memory copy, so they see a new list at once,
 * even before the disk write has finished.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.SupperADList;
import com.qualeria.base.bean.SupportAD;
import com.qualeria.base.stats.DataStore;

import java.util.List;

public class AdCache {
    private static AdCache sInstance;
    private volatile SupperADList adList;

    private AdCache() {
        loadAdList();
    }

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock keeps two racing threads from building two instances.
     */
    public static AdCache getInstance() {
        if (null == sInstance) {
            synchronized (AdCache.class) {
                if (null == sInstance) {
                    sInstance = new AdCache();
                }
            }
        }
        return sInstance;
    }

    private void saveAdList() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The task reads the field when it runs, not when it was queued, so after two
                // quick setAdList calls both writes may store the newest list.
                DataStore.putData(StringDecryptor.decrypt(""), adList);
            }
        });
    }

    private void loadAdList() {
        adList = (SupperADList) DataStore.getData(StringDecryptor.decrypt(""));
    }

    @Nullable
    public SupportAD findAdById(String id) {
        if (null != adList) {
            // A null or empty id returns null without a scan, and entries with a null or empty id
            // never match.
            if (adList.hasData() && !TextUtils.isEmpty(id)) {
                List<SupportAD> ads = adList.getList();
                for (SupportAD ad : ads) {
                    if (null != ad && !TextUtils.isEmpty(ad.getId()) &&
                            id.equals(ad.getId())) {
                        return ad;
                    }
                }
            }
        }
        return null;
    }

    public void setAdList(SupperADList adList) {
        this.adList = adList;
        saveAdList();
    }

    public int getVersion() {
        // 0 stands for no list loaded.
        return null == adList ? 0 : adList.getVersion();
    }
}
