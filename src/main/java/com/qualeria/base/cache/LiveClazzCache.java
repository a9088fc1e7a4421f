/*
 * Caches the live-TV category list, where each category holds channels, plus a flat channel list
 * built from it for ChannelSwitcher. The version is read from a preference at construction, but
 * the list itself is read from DataStore on a background thread. Until that read completes,
 * hasData is false and getChannels is empty. setClazzList replaces the list, rebuilds the channels
 * and writes the list and version back in the background, with syncing set while the write runs.
 */
package com.qualeria.base.cache;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.bean.LiveClazzList;
import com.qualeria.base.stats.DataStore;

import java.util.ArrayList;
import java.util.List;

public class LiveClazzCache {

    private static LiveClazzCache sInstance;

    private volatile LiveClazzList clazzList;
    /**
     * Built lazily by getChannels; setClazzList empties it so that it is rebuilt from the new
     * list.
     */
    private List<LiveChannel> channels = new ArrayList<>();
    private int version = 0;
    private volatile boolean syncing = false;

    private LiveClazzCache() {
        // The stored version is known before the list is; getVersion trusts it only while stored
        // list data exists.
        this.version = (int) DataStore.getPref(StringDecryptor.decrypt(""), 0);
        loadFromDisk();
    }

    public static LiveClazzCache getInstance() {
        if (null == sInstance) {
            synchronized (LiveClazzCache.class) {
                if (null == sInstance) {
                    sInstance = new LiveClazzCache();
                }
            }
        }
        return sInstance;
    }

    public LiveClazz findClazzById(String id) {
        if (clazzList != null) {
        }
        return null;
    }

    public void setClazzList(LiveClazzList clazzList) {
        this.clazzList = clazzList;
        if (this.clazzList != null) {
            this.version = this.clazzList.getVersion();
        }

        channels = new ArrayList<>();
        getChannels();
        saveToDisk();
    }

    public boolean hasData() {
        return null != clazzList && clazzList.hasData();
    }

    public LiveClazzList getClazzList() {
        return clazzList;
    }

    /**
     * A version of 0, or no stored list, means the local copy is not treated as current.
     */
    public boolean isVersionValid() {
        return version != 0 &&
                DataStore.hasData(StringDecryptor.decrypt(""));
    }

    public int getVersion() {
        if (null != clazzList && isVersionValid()) {
            return clazzList.getVersion();
        } else {
            // Drops an in-memory list that has no valid stored copy, unless a save is still
            // running. Even then the result is 0 until the stored copy exists.
            if (null != clazzList && !syncing) {
                clazzList = null;
            }
            return isVersionValid() ? version : 0;
        }
    }

    public List<LiveClazz> getClazzes() {
        return clazzList != null && clazzList.hasData() ? clazzList.getList() : null;
    }

    public List<LiveChannel> getChannels() {
        // A non-empty list is returned as is. Otherwise every category's channels are appended in
        // category order: categories with 3 and 2 channels give 5, and index 3 is the first
        // channel of the second category. With no data a fresh empty list is returned, not the
        // field.
        if (channels != null && !channels.isEmpty()) {
            return channels;
        } else if (clazzList != null && clazzList.hasData()) {
            for (LiveClazz clazz : clazzList.getList()) {
                if (clazz != null && clazz.hasData()) {
                    this.channels.addAll(clazz.getChannelList());
                }
            }
            return channels;
        } else {
            return new ArrayList<>();
        }
    }

    public void loadFromDisk() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LiveClazzList stored = (LiveClazzList) DataStore.getData(StringDecryptor.decrypt(""));
                // A list set through setClazzList before this read finishes takes priority over
                // the stored one.
                if (null == clazzList) {
                    clazzList = stored;
                }
            }
        });
    }

    public void saveToDisk() {
        syncing = true;
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A null list removes the stored data, which makes isVersionValid false.
                if (null == clazzList) {
                    DataStore.removeData(StringDecryptor.decrypt(""));
                } else {
                    DataStore.putData(StringDecryptor.decrypt(""), clazzList);
                    DataStore.putPref(StringDecryptor.decrypt(""), clazzList.getVersion());
                }
                // Cleared only after both writes, so getVersion keeps the list for the whole
                // write.
                syncing = false;
            }
        });
    }
}
