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

    private List<ShopGood> goods;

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

    public void clear() {
        goods = null;
        goods = new ArrayList<>();
        save();
    }

    public void add(ShopGood output) {
        try {
            if (null == output || TextUtils.isEmpty(output.getId())) {
                return;
            }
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
                        goods.remove(good);
                        break;
                    }
                }
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void save() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DataStore.putData(StringDecryptor.decrypt(""), goods);
            }
        });
    }

    public void load() {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                goods =
                        (List<ShopGood>) DataStore.getData(StringDecryptor.decrypt(""));
                if (null == goods) {
                    goods = new ArrayList<>();
                }
            }
        });
    }
}
