/*
 * Loads the shop's category list in two stages. First an asynchronous request goes to the live URL
 * with the cached version; then, on a pooled background thread, one blocking request per category
 * fetches its sub categories. After each category, progress is posted on the EventBus, and
 * categories that already have cached children reuse them instead of fetching. The list is written
 * to ShopDataCache only when every category succeeded. Any failure stops the pass and sends a
 * failed load-end event, but only while the cached version is not valid. cancel sets a flag that
 * the worker checks before each category and after each fetch, and loadClazzList clears it.
 */
package com.sydabex.tvshop.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.ClazzListData;
import com.qualeria.base.bean.ShopClazz;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.event.MainDataLoadEndEvent;
import com.qualeria.base.event.MainDataLoadingEvent;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.Response;
import com.qualeria.base.net.ResultCallback;
import com.qualeria.base.stats.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class ClazzListRequest implements ResultCallback {
    private final String TAG = StringDecryptor.decrypt("");
    /**
     * Volatile because cancel runs on the caller's thread while the pooled worker reads the flag.
     */
    private volatile boolean cancelled = false;

    /**
     * Records the counts through MainDataLoadingEvent.updateClazzData and then posts a new event;
     * for example, 3 of 8 categories done gives (3, 8).
     */
    private void postLoadingProgress(int progress, int total) {
        MainDataLoadingEvent.updateClazzData(progress, total);

        EventBus.getDefault().post(new MainDataLoadingEvent());
    }

    /**
     * Stays silent while ShopDataCache holds a valid version, so a failed refresh over usable
     * cached data sends nothing.
     */
    private void postLoadFailed(String msg) {
        if (!ShopDataCache.getInstance().isVersionValid()) {
            MainDataLoadEndEvent.sendMainDataEvent(false, StringDecryptor.decrypt("") + msg);
        }
    }

    public void loadClazzList() {
        // Clearing the flag lets an instance run again after cancel.
        cancelled = false;
        DefaultResponse response = new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getLiveUrl();
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(StringDecryptor.decrypt(""), ShopDataCache.getInstance().getVersion());
        response.setParams(params);
        response.enqueue(ClazzListData.class, this);
    }

    @Override
    public void onError(int code, String data) {
        Logger.log(TAG, StringDecryptor.decrypt("") + data);
        if (!cancelled) {
            if (!ShopDataCache.getInstance().isVersionValid()) {
                postLoadFailed(StringDecryptor.decrypt("") + code);
            }
        }
    }

    public void processClazzList(final ClazzListData clazzList) {
        // The per-category fetches block, so the whole pass runs on a pooled thread rather than in
        // this callback.
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    if (clazzList == null) {
                        postLoadFailed(StringDecryptor.decrypt(""));
                        Logger.log(StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt(""));
                        return;
                    }


                    ClazzListData cachedDataList = ShopDataCache.getInstance().getClazzListData();
                    // The same version with data already cached means nothing changed, so the pass
                    // ends here through postLoadFailed. That call sends nothing whenever the
                    // cached version is valid.
                    if (cachedDataList != null
                            && cachedDataList.getVersion() == clazzList.getVersion()
                            && cachedDataList.hasData()) {
                        postLoadFailed(StringDecryptor.decrypt(""));
                        Logger.log(StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt(""));
                        return;
                    }

                    List<ShopClazz> clazzs = clazzList.getList();
                    if (clazzs == null || clazzs.isEmpty()) {
                        postLoadFailed(StringDecryptor.decrypt(""));
                        Logger.log(StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt(""));
                        return;
                    }

                    int count = 0;
                    for (ShopClazz one : clazzs) {
                        // Checked before each category, so a cancel takes effect between fetches.
                        if (cancelled) {
                            return;
                        }
                        if (one == null || TextUtils.isEmpty(one.getId())
                                || TextUtils.isEmpty(one.getUrl())) {
                            postLoadFailed(StringDecryptor.decrypt(""));
                            Logger.log(StringDecryptor.decrypt(""),
                                    StringDecryptor.decrypt(""));
                            return;
                        }

                        // Reuse sub classes already cached for this id instead of reloading them.
                        ShopClazz oldClazz = ShopDataCache.getInstance()
                                .findClazzById(one.getId());
                        // A reused category still counts toward progress and toward the final
                        // total.
                        if (oldClazz != null && oldClazz.hasChildClazz()) {
                            one.setShopClazzList(oldClazz.getShopClazzList());
                            one.setShopGoodList(oldClazz.getShopGoodList());

                            ++count;
                            postLoadingProgress(count, clazzList.dataSize());
                            continue;
                        }

                        final String url = one.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            postLoadFailed(StringDecryptor.decrypt(""));
                            Logger.log(StringDecryptor.decrypt(""),
                                    StringDecryptor.decrypt(""));
                            return;
                        }

                        DefaultResponse response = new DefaultResponse() {
                            @Override
                            public String getUrl() {
                                return url;
                            }
                        };
                        // Blocks this worker thread until the sub list for one category returns.
                        // The TypeToken gives the generic List<ShopClazz> type, which a plain
                        // class literal cannot express.
                        Response subClazz = response
                                .execute(new TypeToken<List<ShopClazz>>() {
                                }.getType());

                        if (cancelled) {
                            return;
                        }
                        // Anything other than code 200 with data aborts the pass. Categories
                        // already filled keep their children only in this clazzList object, which
                        // is never cached.
                        if (subClazz == null || subClazz.getCode() != 200
                                || subClazz.getData() == null) {
                            if (subClazz == null) {
                                postLoadFailed(StringDecryptor.decrypt(""));
                            } else {
                                postLoadFailed(StringDecryptor.decrypt("")
                                        + subClazz.getCode());
                            }
                            Logger.log(StringDecryptor.decrypt(""),
                                    StringDecryptor.decrypt("")
                                            + url);
                            return;
                        }

                        one.setShopClazzList((List<ShopClazz>) subClazz.getData());
                        ++count;
                        postLoadingProgress(count, clazzList.dataSize());
                    }

                    // count equals clazzs.size only when every category either reused its cached
                    // children or fetched new ones; for example, 8 categories need a count of 8.
                    if (count == 0 || count != clazzs.size()) {
                        postLoadFailed(StringDecryptor.decrypt(""));
                        Logger.log(StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt(""));
                        return;
                    }

                    // The new list reaches the cache only here, after all sub lists are attached.
                    ShopDataCache.getInstance().updateClazzData(clazzList);
                    Logger.log(StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""));
                }
            }
        });
    }

    @Override
    public void onSuccess(Object data) {
        Logger.log(TAG, StringDecryptor.decrypt(""));
        // A payload other than ClazzListData counts as a failure.
        if (data instanceof ClazzListData) {
            processClazzList((ClazzListData) data);
        } else {
            postLoadFailed(StringDecryptor.decrypt(""));
        }
    }

    /**
     * Work stops only at the worker's next check; a blocking fetch that is already running
     * finishes first.
     */
    public void cancel() {
        cancelled = true;
    }
}
