/*
 * Loads live channel categories in three steps: an asynchronous request to the image URL with the
 * cached version, then a blocking request per category for its channels on a pooled thread, and
 * finally storage of the list in LiveClazzCache. A category whose cached copy has data of the same
 * version takes haslog and logo from that copy and is not fetched again. Each fetched channel is
 * tagged with its parent category's id and name. The list is cached only when every category is
 * counted, and the cancel flag is read only at that final caching step.
 */
package com.sydabex.tvshop.request;

import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveClazz;
import com.qualeria.base.bean.LiveClazzList;
import com.qualeria.base.cache.LiveClazzCache;
import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.Response;
import com.qualeria.base.net.ResultCallback;
import com.qualeria.base.stats.Logger;

import java.util.HashMap;
import java.util.List;

public class LiveClazzRequest implements ResultCallback {

    /**
     * Volatile because cancel and the pooled worker's caching step can run on different threads.
     */
    private volatile boolean cancelled = false;

    public void startLoad() {
        cancelled = false;
        requestLiveClazzes();
    }

    /**
     * A null or empty channel list is a no-op; otherwise every channel gets the parent id and
     * name.
     */
    private void assignParentClazz(String id, String name, List<LiveChannel> liveChannel) {
        if (liveChannel == null || liveChannel.isEmpty()) {
            return;
        }

        for (LiveChannel oneChannel : liveChannel) {
            oneChannel.setParentClazzId(id);
            oneChannel.setParentClazzName(name);
        }
    }

    private void processLiveClazzList(final LiveClazzList liveClazzes) {
        // A null list is ignored and no work is started.
        if (liveClazzes != null) {
            BaseApplication.getCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Nothing to do when the cached list already has data of the same version.
                    LiveClazzList cachedClazzes = LiveClazzCache.getInstance().getClazzList();
                    if (cachedClazzes != null && cachedClazzes.hasData()
                            && cachedClazzes.getVersion() == liveClazzes.getVersion()) {
                        return;
                    }

                    List<LiveClazz> clazzList = liveClazzes.getList();
                    if (clazzList == null || clazzList.isEmpty()) {
                        Logger.log(StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt(""));
                        return;
                    }

                    int count = 0;
                    for (LiveClazz oneClazz : clazzList) {
                        // One malformed category aborts the whole pass before later categories are
                        // fetched.
                        if (oneClazz == null || TextUtils.isEmpty(oneClazz.getId())
                                || TextUtils.isEmpty(oneClazz.getUrl())) {
                            Logger.log(StringDecryptor.decrypt(""),
                                    StringDecryptor.decrypt(""));
                            onError(-1, StringDecryptor.decrypt(""));
                            return;
                        }

                        LiveClazz oldClazz = LiveClazzCache.getInstance().findClazzById(oneClazz.getId());
                        // A reuse needs both data and an equal version; for example, cached
                        // version 5 against new version 6 forces a fetch.
                        if (oldClazz != null && oldClazz.hasData()
                                && oldClazz.getVersion() == oneClazz.getVersion()) {
                            oneClazz.setHaslog(oldClazz.getHaslog());
                            oneClazz.setLogo(oldClazz.getLogo());
                            ++count;
                            continue;
                        }

                        final String url = oneClazz.getUrl();
                        DefaultResponse response = new DefaultResponse() {
                            @Override
                            public String getUrl() {
                                return url;
                            }
                        };
                        // Blocks the pooled thread until this category's channels return.
                        Response subClazz = response.execute(LiveClazz.class);
                        // Rejects a missing response, a non-200 code, null data, or data of
                        // another type.
                        if (subClazz == null || subClazz.getCode() != 200
                                || subClazz.getData() == null || !(subClazz.getData() instanceof LiveClazz)) {
                            Logger.log(StringDecryptor.decrypt(""),
                                    StringDecryptor.decrypt("")
                                            + (subClazz == null ? null : subClazz.getCode())
                                            + StringDecryptor.decrypt("")
                                            + (subClazz == null ? null : subClazz.getData())
                                            + StringDecryptor.decrypt("") + url);
                            onError(-1, StringDecryptor.decrypt(""));
                            return;
                        }
                        LiveClazz clazz = (LiveClazz) subClazz.getData();
                        // A fetched category without data is not counted, so the count check below
                        // rejects the whole list; for example, 4 categories with one empty gives 3
                        // of 4.
                        if (clazz.hasData()) {
                            assignParentClazz(oneClazz.getId(), oneClazz.getName(), clazz.getChannelList());
                            oneClazz.setHaslog(clazz.getHaslog());
                            oneClazz.setLogo(clazz.getLogo());
                            oneClazz.setChannelList(clazz.getChannelList());
                            ++count;
                        }
                    }

                    // Every category must be counted; any shortfall, or an empty count, leaves the
                    // cache untouched.
                    if (count == 0 || count != liveClazzes.dataSize()) {
                        Logger.log(StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt("") + count
                                        + StringDecryptor.decrypt("") + liveClazzes.dataSize());
                        onError(-1, StringDecryptor.decrypt(""));
                        return;
                    }

                    Logger.log(StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""));
                    cacheLiveClazzList(liveClazzes);
                }
            });
        }
    }

    private void requestLiveClazzes() {
        DefaultResponse response = new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getImageUrl();
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(StringDecryptor.decrypt(""), LiveClazzCache.getInstance().getVersion());
        response.setParams(params);
        response.enqueue(LiveClazzList.class, this);
    }

    @Override
    public void onError(int code, String data) {
    }

    /**
     * Does nothing after cancel, so a cancelled load never replaces the cache, even when every
     * fetch finished.
     */
    public void cacheLiveClazzList(LiveClazzList liveClazzList) {
        if (!cancelled) {
            LiveClazzCache.getInstance().setClazzList(liveClazzList);
        }
    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof LiveClazzList) {
            processLiveClazzList((LiveClazzList) data);
        }
    }

    /**
     * The worker keeps fetching after this; only its final caching step is skipped.
     */
    public void cancel() {
        cancelled = true;
    }
}
