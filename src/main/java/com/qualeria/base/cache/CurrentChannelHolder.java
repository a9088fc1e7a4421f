/*
 * Keeps the last chosen live channel in memory and in DataStore so it survives restarts. The
 * constructor loads it synchronously, while setCurrentChannel updates memory at once and writes to
 * disk on a background thread.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.stats.DataStore;

public class CurrentChannelHolder {

    private static CurrentChannelHolder sInstance;

    private final String channelKey = StringDecryptor.decrypt("");
    private LiveChannel currentChannel;

    private CurrentChannelHolder() {
        currentChannel = (LiveChannel) DataStore.getData(StringDecryptor.decrypt(""));
    }
    /**
     * The whole method is synchronized, so every call takes the class lock, even after creation.
     */
    public static synchronized CurrentChannelHolder getInstance() {
        if (null == sInstance) {
            sInstance = new CurrentChannelHolder();
        }
        return sInstance;
    }

    /**
     * Readers see the new value immediately, and disk catches up when the pool runs the write. The
     * runnable captures the parameter, so it saves the value passed in even if the field changes
     * later.
     */
    public void setCurrentChannel(final LiveChannel channel) {
        this.currentChannel = channel;
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DataStore.putData(StringDecryptor.decrypt(""), channel);
            }
        });
    }

    @Nullable
    public LiveChannel getCurrentChannel() {
        return currentChannel;
    }
}
