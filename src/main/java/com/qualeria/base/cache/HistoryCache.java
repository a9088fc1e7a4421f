/*
 * Keeps a browsing history of goods grouped by day as a list of HistoryData, newest day first, and
 * mirrors it to DataStore on the shared cached thread pool. The constructor only queues an
 * asynchronous load, so histories stays null until that task runs, and addGood returns without
 * effect in that window. addGood and clear change the list under the instance lock, and the
 * background save takes the same lock before writing, so a write waits for any change that is in
 * progress.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.HistoryData;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.stats.DataStore;
import com.qualeria.base.stats.ServerTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史缓存
 */
public class HistoryCache {

    /**
     * Lazily created by getInstance with double-checked locking.
     */
    private static HistoryCache instance;

    /**
     * Day records, newest first; index 0 is the day that addGood writes into.
     */
    private List<HistoryData> histories;

    private HistoryCache() {
        load();
    }

    public static HistoryCache getInstance() {
        if (instance == null) {
            synchronized (HistoryCache.class) {
                if (instance == null) {
                    instance = new HistoryCache();
                }
            }
        }
        return instance;
    }

    /**
     * Only the newest day's goods are returned, most recently viewed first; null when nothing is
     * loaded or the history is empty.
     */
    @Nullable
    public List<ShopGood> getRecentGoods() {
        if (histories != null && !histories.isEmpty()) {
            return histories.get(0).getGoodList();
        }
        return null;
    }

    /**
     * 添加当天浏览记录
     * @param good 浏览商品
     */
    public synchronized void addGood(ShopGood good) {
        if (good == null || TextUtils.isEmpty(good.getId()) || histories == null) {
            return;
        }
        String time = ServerTime.formatTime();
        if (!TextUtils.isEmpty(time)) {
            // Removes whatever the decrypted pattern matches from the formatted time and parses
            // the rest as an integer day key, which is compared with getTimeAsNumber; a
            // non-numeric remainder throws NumberFormatException.
            int today = Integer.valueOf(time.replaceAll(StringDecryptor.decrypt(""), ""));
            boolean doesNewDay = true;
            HistoryData data = null;
            // With an empty history the first good always starts a new day record.
            if (histories.size() > 0) {
                data = histories.get(0);
                if (data.getTimeAsNumber() == today) {
                    doesNewDay = false;
                }
            }
            if (doesNewDay) {
                data = new HistoryData();
                data.setTime(time);
                data.setGoodList(new ArrayList<ShopGood>());
                histories.add(0, data);
            }
            // 最多保留21天的记录
            if (histories.size() > 20) {
                // Once there are more than 20 day records, only the 21 newest (indices 0 to 20)
                // are kept.
                histories = histories.subList(0, 21);
            }
            List<ShopGood> goods = data.getGoodList();
            // A good already listed for the day is removed and then re-added at the front, so
            // viewing it again moves it to the top instead of duplicating it; the break is
            // required because the for-each iterator cannot continue after goods.remove.
            if (data.hasGoodData()) {
                for (ShopGood g : goods) {
                    if (g != null && !TextUtils.isEmpty(g.getId())
                            && g.getId().equals(good.getId())) {
                        goods.remove(g);
                        break;
                    }
                }
            }
            goods.add(0, good);
            save();
        }
    }

    @Nullable
    public List<HistoryData> getHistories() {
        return histories;
    }

    /**
     * 清空历史数据
     */
    public synchronized void clear() {
        // A new empty list replaces the old one, which also gives addGood a list to work with if
        // loading had left it null.
        histories = new ArrayList<>();
        save();
    }

    /**
     * Returns at once; the write happens later on a pool thread under the instance lock.
     */
    public void save() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (HistoryCache.this) {
                    DataStore.putData(StringDecryptor.decrypt(""), histories);
                }
            }
        });
    }

    /**
     * Runs on a pool thread; a missing stored entry becomes an empty list, so addGood starts
     * working once this task has finished.
     */
    @SuppressWarnings("unchecked")
    public void load() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                histories = (List<HistoryData>) DataStore.getData(StringDecryptor.decrypt(""));
                if (histories == null) {
                    histories = new ArrayList<>();
                }
            }
        });
    }
}
