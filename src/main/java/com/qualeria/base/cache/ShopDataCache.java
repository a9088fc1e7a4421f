/*
 * Caches the shop catalog, a ClazzListData of top-level categories that may hold goods directly
 * and also child categories with their own goods. The constructor reads the stored version and
 * starts a background disk load. updateClazzData takes network data into memory at once only when
 * no load is running and nothing is cached. In every case it saves the data and keeps it in
 * pendingClazzData for applyPendingData. The loading and saving flags let getVersion, hasAnyData
 * and updateClazzData work alongside these background tasks. goodList flattens all goods and is
 * rebuilt lazily after each catalog change.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.ClazzListData;
import com.qualeria.base.bean.ShopClazz;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.event.MainDataLoadEndEvent;
import com.qualeria.base.stats.DataStore;

import java.util.ArrayList;
import java.util.List;

public class ShopDataCache {
    private static ShopDataCache sInstance;

    private int version = 0;
    private ClazzListData clazzListData;
    /**
     * The newest data from updateClazzData, kept even when not applied so it can replace the
     * catalog later.
     */
    private ClazzListData pendingClazzData;
    /**
     * null means getAllGoods must rebuild it.
     */
    private List<ShopGood> goodList;
    private volatile boolean saving = false;
    private volatile boolean loading = false;

    private ShopDataCache() {
        this.version = (int) DataStore.getPref(StringDecryptor.decrypt(""), 0);
        loadFromDisk();
    }

    public static ShopDataCache getInstance() {
        if (null == sInstance) {
            synchronized (MainDataCache.class) {
                if (null == sInstance) {
                    sInstance = new ShopDataCache();
                }
            }
        }
        return sInstance;
    }

    @Nullable
    public ShopGood findGood(String id) {
        ShopGood ret = null;
        if (!TextUtils.isEmpty(id)) {
            // Searches the flat list, so it covers goods held by top-level categories and by their
            // children, and returns the first id match.
            List<ShopGood> goodList = getAllGoods();
            if (null != goodList && !goodList.isEmpty()) {
                for (ShopGood good : goodList) {
                    if (null != good && !TextUtils.isEmpty(good.getId()) &&
                            id.equals(good.getId())) {
                        ret = good;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns null only for a null id list. Unknown ids add nothing, so the result may be empty,
     * and goods listed under several of the given categories appear once per category.
     */
    public List<ShopGood> getGoodsByClazzIds(List<String> clazzIds) {
        if (clazzIds == null) {
            return null;
        }
        List<ShopGood> shopGoods = new ArrayList<>();
        for (String id : clazzIds) {
            List<ShopGood> goods = getGoodsOfChildClazz(id);
            if (goods != null && !goods.isEmpty()) {
                shopGoods.addAll(goods);
            }
        }
        return shopGoods;
    }

    public void updateClazzData(ClazzListData data) {
        pendingClazzData = data;
        // Example: on a cold start the disk load is usually running, so loading is true and the
        // data is only saved and held pending. loadFromDisk later applies it if the disk copy is
        // missing or empty. Once a catalog is cached, updates also go only to disk and pending
        // until applyPendingData runs.
        if (!loading && clazzListData == null) {
            if (data != null) {
                version = data.getVersion();
            }
            clazzListData = data;
            // Clears the flat list so it is rebuilt from the new catalog.
            goodList = null;
            saveClazzData(clazzListData);
            MainDataLoadEndEvent.sendClazzDataEvent(true, "");
        } else {
            saveClazzData(data);
        }
    }

    @Nullable
    public ShopClazz findClazzById(String id) {
        // Searches top-level categories only, not their children.
        if (null != clazzListData) {
            if (clazzListData.hasData() && !TextUtils.isEmpty(id)) {
                List<ShopClazz> shopClazzList = clazzListData.getList();
                for (ShopClazz item : shopClazzList) {
                    if (null != item && !TextUtils.isEmpty(item.getId()) && id.equals(item.getId())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public void saveClazzData(final ClazzListData data) {
        // saving stays true until both the data and its version are written; null data stores
        // version 0.
        saving = true;
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DataStore.putData(StringDecryptor.decrypt(""), data);
                DataStore.putPref(StringDecryptor.decrypt(""),
                        null == data ? 0 : data.getVersion());
                saving = false;
            }
        });
    }

    public boolean hasClazzData() {
        return clazzListData != null;
    }

    @Nullable
    public List<ShopGood> getGoodsOfChildClazz(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        } else {
            if (clazzListData != null && clazzListData.getList() != null
                    && clazzListData.hasData()) {
                List<ShopClazz> clazzList = clazzListData.getList();
                for (ShopClazz clazz : clazzList) {
                    if (clazz != null && !TextUtils.isEmpty(clazz.getId()) && clazz.hasChildClazz()) {
                        List<ShopClazz> clazzs = clazz.getShopClazzList();
                        for (ShopClazz item : clazzs) {
                            if (item != null && !TextUtils.isEmpty(item.getId())
                                    && id.equals(item.getId())) {
                                return item.getShopGoodList();
                            }
                        }
                    }

                }
                return null;
            }
        }
        return null;
    }

    public boolean isVersionValid() {
        // A version of 0, or no stored catalog, means the cached data is not treated as current.
        return version != 0 &&
                DataStore.hasData(StringDecryptor.decrypt(""));
    }

    @Nullable
    public List<ShopGood> getGoodsByClazz(String id) {
        if (TextUtils.isEmpty(id)) {
            return goodList;
        } else {
            if (clazzListData != null && clazzListData.getList() != null
                    && clazzListData.hasData()) {
                List<ShopGood> ret = new ArrayList<>();
                List<ShopClazz> clazzList = clazzListData.getList();
                for (ShopClazz clazz : clazzList) {
                    if (clazz != null && !TextUtils.isEmpty(clazz.getId()) &&
                            id.equals(clazz.getId()) && clazz.hasGoodList()) {
                        ret.addAll(clazz.getShopGoodList());
                    }
                }
                return ret;
            }
        }
        return null;
    }

    public boolean hasAnyData() {
        // Either a valid stored version, or a catalog held in memory while its save is still
        // running, counts as data.
        return isVersionValid() ||
                (saving && null != clazzListData);
    }

    public int getVersion() {
        if (null != clazzListData && isVersionValid()) {
            return clazzListData.getVersion();
        } else {
            // Drops an in-memory catalog with no valid stored copy unless a save is running; the
            // result is 0 until stored data exists.
            if (null != clazzListData && !saving) {
                clazzListData = null;
            }
            return isVersionValid() ? version : 0;
        }
    }

    public List<ShopGood> getAllGoods() {
        // Each top-level category adds its children's goods first, then its own, and null goods
        // are skipped. Example: category A with child A1 holding g1 and g2, plus own good g3,
        // gives [g1, g2, g3]. If the build finds nothing, goodList stays empty, so the next call
        // scans again.
        if (null != goodList && !goodList.isEmpty()) {
            return goodList;
        } else if (clazzListData != null && clazzListData.hasData()) {
            if (null == goodList) {
                goodList = new ArrayList<>();
            }
            List<ShopClazz> clazzList = clazzListData.getList();

            for (ShopClazz clazz : clazzList) {
                if (null != clazz) {
                    if (clazz.hasChildClazz()) {
                        List<ShopClazz> cs = clazz.getShopClazzList();
                        for (ShopClazz c : cs) {
                            if (null != c && c.hasGoodList()) {
                                List<ShopGood> gs = c.getShopGoodList();
                                for (ShopGood good : gs) {
                                    if (null != good) {
                                        goodList.add(good);
                                    }
                                }
                            }
                        }
                    }
                    if (clazz.hasGoodList()) {
                        List<ShopGood> gs = clazz.getShopGoodList();
                        for (ShopGood good : gs) {
                            if (null != good) {
                                goodList.add(good);
                            }
                        }
                    }
                }
            }
            return goodList;
        } else {
            return new ArrayList<>();
        }
    }

    public List<ShopClazz> getClazzes() {
        // With no data a new empty list is returned, so callers never receive null.
        return clazzListData != null && clazzListData.hasData() ? clazzListData.getList() : new ArrayList<>();
    }

    public ClazzListData getClazzListData() {
        return clazzListData;
    }

    /**
     * Replaces the catalog with the held update, resets goodList and takes the update's version;
     * it does nothing when no update is held.
     */
    public void applyPendingData() {
        if (null != pendingClazzData) {
            clazzListData = pendingClazzData;
            goodList = null;
            if (null != clazzListData) {
                version = clazzListData.getVersion();
            }
        }
    }

    public void loadFromDisk() {
        loading = true;
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                clazzListData =
                        (ClazzListData) DataStore.getData(StringDecryptor.decrypt(""));
                // Falls back to the pending network data when the disk copy is missing or has no
                // categories.
                if (null == clazzListData || !clazzListData.hasData()) {
                    applyPendingData();
                }
                // The event is sent only if some catalog ended up in memory.
                if (null != clazzListData) {
                    MainDataLoadEndEvent.sendClazzDataEvent(true, "");
                }

                // Cleared last, after the event, so an updateClazzData call made during this task
                // only saves and holds its data.
                loading = false;
            }
        });
    }
}
