/*
 * Keeps the channel ad list in memory in a lazily created singleton. The list is loaded from
 * DataStore on first use and written back on the shared pool whenever setAdList replaces it, with
 * the same key for loading and saving. findChannelAD picks the ad for a channel, and getVersion
 * reports the cached list's version.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.ShopADList;
import com.qualeria.base.stats.DataStore;

/**
 * 广告相关数据缓存
 */
public class ChannelAdCache {

    private static ChannelAdCache instance;

    private ShopADList adList;

    private ChannelAdCache() {
        // The first getInstance call therefore reads the stored file on the calling thread.
        loadAdList();
    }

    public static ChannelAdCache getInstance() {
        if (instance == null) {
            synchronized (ChannelAdCache.class) {
                if (instance == null) {
                    instance = new ChannelAdCache();
                }
            }
        }
        return instance;
    }

    private void loadAdList() {
        adList = (ShopADList) DataStore.getData(StringDecryptor.decrypt(""));
    }

    private void saveAdList() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DataStore.putData(StringDecryptor.decrypt(""), adList);
            }
        });
    }

    @Nullable
    public ShopADList.ChannelAD findChannelAD(String channel) {
        // An empty channel, no list or a list without data all give null; matching is exact and
        // case-sensitive, and the first ad that lists the channel wins.
        if (!TextUtils.isEmpty(channel) && adList != null && adList.hasData()) {
            for (ShopADList.ChannelAD item : adList.getList()) {
                if (!item.hasChannelData()) {
                    continue;
                }
                for (String str : item.getChannelList()) {
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    if (str.equals(channel)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public void setAdList(ShopADList adList) {
        // Memory changes at once and disk later; a null list makes DataStore delete the stored
        // file.
        this.adList = adList;
        saveAdList();
    }

    public long getVersion() {
        return adList == null ? 0 : adList.getVersion();
    }
}
