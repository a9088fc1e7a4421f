/*
 * Holds the favourite goods in memory and mirrors them to DataStore. The constructor starts a
 * background load. While the loading flag is set, save does nothing, and goods added in the
 * meantime collect in a temporary list that is merged into the stored list when the load ends.
 * Goods are matched by id: add refuses duplicates, contains and remove compare ids, and entries
 * with a null or empty id are ignored. Each save writes a copy of the list taken at call time.
 */
package com.qualeria.base.cache;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.stats.DataStore;

import java.util.ArrayList;
import java.util.List;

public class FavoriteCache {

    private static FavoriteCache sInstance;

    /**
     * null until the first add or the end of loading, so getGoods may return null.
     */
    private volatile List<ShopGood> goods;
    private volatile boolean loading;

    public static FavoriteCache getInstance() {
        if (null == sInstance) {
            synchronized (FavoriteCache.class) {
                if (null == sInstance) {
                    sInstance = new FavoriteCache();
                }
            }
        }
        return sInstance;
    }

    private FavoriteCache() {
        init();
    }

    private void init() {
        load();
    }

    /**
     * Any exception thrown while scanning is printed, and the answer becomes false.
     */
    public boolean contains(ShopGood output) {
        try {
            if (goods != null && !goods.isEmpty()) {
                if (null == output || TextUtils.isEmpty(output.getId())) {
                    return false;
                } else {
                    for (ShopGood good : goods) {
                        if (null == good || TextUtils.isEmpty(good.getId())) {
                            continue;
                        }
                        if (good.getId().equals(output.getId())) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Replaces the list object, so a list obtained earlier from getGoods keeps its old contents.
     */
    public void clear() {
        goods = new ArrayList<>();
        save();
    }

    public void add(ShopGood output) {
        try {
            if (null == output || TextUtils.isEmpty(output.getId())) {
                return;
            }
            // Before the load finishes goods may be null; the list created here is the temporary
            // one that load merges later.
            if (goods == null) {
                goods = new ArrayList<ShopGood>();
            }
            for (ShopGood good : goods) {
                if (null == good || TextUtils.isEmpty(good.getId())) {
                    continue;
                }
                if (good.getId().equals(output.getId())) {
                    return;
                }
            }
            // Uses the class lock, the same lock load holds while it swaps in the stored list.
            synchronized (FavoriteCache.class) {
                goods.add(output);
            }
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    public List<ShopGood> getGoods() {
        return goods;
    }

    public void remove(ShopGood output) {
        try {
            if (null == output || TextUtils.isEmpty(output.getId())) {
                return;
            }
            if (goods != null && !goods.isEmpty()) {
                for (ShopGood good : goods) {
                    if (null == good || TextUtils.isEmpty(good.getId())) {
                        continue;
                    }
                    if (good.getId().equals(output.getId())) {
                        // Breaks right after removing, so the for-each iterator does not go on
                        // over the changed list.
                        goods.remove(good);
                        break;
                    }
                }
                // Saves even when nothing matched.
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void save() {
        if (loading) {
            // 加载完成后合并保存
            return;
        }
        // The copy is made on the calling thread, so later edits to goods do not change what this
        // task writes.
        final List<ShopGood> list = null == goods ? null : new ArrayList<>(goods);
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DataStore.putData(StringDecryptor.decrypt(""), list);
            }
        });
    }

    public void load() {
        loading = true;
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Unchecked cast: the stored value must be a List of ShopGood.
                List<ShopGood> stored =
                        (List<ShopGood>) DataStore.getData(StringDecryptor.decrypt(""));
                synchronized (FavoriteCache.class) {
                    // 加载前添加的收藏
                    List<ShopGood> added = goods;
                    // Missing stored data becomes an empty list, so goods is non-null once loading
                    // ends.
                    goods = null == stored ? new ArrayList<ShopGood>() : stored;
                    // loading is cleared before re-adding, so each add below reaches save and
                    // stores the merged list, and add also skips items already stored. Example:
                    // stored {A, B} plus added {B, C} gives {A, B, C}. The add calls re-enter the
                    // class lock held here.
                    loading = false;
                    if (null != added) {
                        for (ShopGood good : added) {
                            add(good);
                        }
                    }
                }
            }
        });
    }
}
