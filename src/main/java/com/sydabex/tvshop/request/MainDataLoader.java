/*
 * Fetches the home-screen list from the API and, on a pool thread, fills in each of its classes
 * before storing the whole list in MainDataCache. loadMainData enqueues the list request with this
 * object as callback, and onSuccess passes the list to processMainList. processMainList reuses
 * cached classes whose id and version match and downloads the rest one at a time. It also prefixes
 * slot URLs with the class image host and preloads images for tag-image classes. Progress goes out
 * through MainDataLoadingEvent and failures go through notifyLoadFailed, which is silent while the
 * cache already holds data.
 */
package com.sydabex.tvshop.request;

import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.MainDataClazz;
import com.qualeria.base.bean.MainDataSlot;
import com.qualeria.base.bean.MainListData;
import com.qualeria.base.cache.MainDataCache;
import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.event.MainDataLoadEndEvent;
import com.qualeria.base.event.MainDataLoadingEvent;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.Response;
import com.qualeria.base.net.ResultCallback;
import com.qualeria.base.stats.ImageLoader;
import com.qualeria.base.stats.Logger;

import java.util.HashMap;
import java.util.List;

public class MainDataLoader implements ResultCallback {
    private final String logTag = StringDecryptor.decrypt("");
    /**
     * Written by cancel() and read on the pool thread, so volatile makes the change visible
     * between steps; a download already in progress is not interrupted.
     */
    private volatile boolean cancelled = false;

    /**
     * Called once per ready class with readyCount and mainList.dataSize(), for example 2 and 5
     * after the second of five classes resolves; the counts go to the static updateMainData, not
     * to the event's constructor.
     */
    private void notifyProgress(int progress, int total) {
        MainDataLoadingEvent.updateMainData(progress, total);
        MainDataLoadingEvent event = new MainDataLoadingEvent();
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    private void notifyLoadFailed(String message){
        // With stored data a failed refresh produces no event at all.
        if (!MainDataCache.getInstance().hasStoredData()) {
            MainDataLoadEndEvent.sendMainDataEvent(false, StringDecryptor.decrypt("") + message);
        }
    }

    private void processMainList(MainListData mainList) {
        // A cancel before the response arrives discards it without any event.
        if (cancelled) {
            return;
        }
        if (mainList == null || !mainList.hasData()) {
            Logger.log(logTag, StringDecryptor.decrypt(""));
            notifyLoadFailed(StringDecryptor.decrypt(""));
            return;
        }

        // execute and loadBitmap return their results directly, so the per-class downloads and
        // preloads run on the shared cached pool.
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                MainListData currentData = MainDataCache.getInstance().getMainData();
                // If the list version equals the cached one, nothing is downloaded; this path
                // still calls notifyLoadFailed, which only emits when the cache is empty.
                if (currentData != null && currentData.getVersion() == mainList.getVersion()) {
                    Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                    notifyLoadFailed(StringDecryptor.decrypt(""));
                    return;
                }

                // Counts classes that ended with slot data attached; it must reach
                // mainList.dataSize() before the list is saved.
                int readyCount = 0;
                List<MainDataClazz> mainDataClazzList = mainList.getList();
                int clazzSize = mainDataClazzList.size();
                for (int i = 0; i < clazzSize; i++) {
                    if (cancelled) {
                        Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                        return;
                    }
                    MainDataClazz mainDataClazz = mainDataClazzList.get(i);
                    // One class without id or url aborts the whole list and nothing is saved.
                    if (mainDataClazz == null || TextUtils.isEmpty(mainDataClazz.getId()) || TextUtils.isEmpty(mainDataClazz.getUrl())) {
                        Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                        notifyLoadFailed(StringDecryptor.decrypt(""));
                        return;
                    }

                    MainDataClazz existClazz = MainDataCache.getInstance().findClazz(mainDataClazz.getId());
                    //判断是否与旧数据重复，一致时跳过下载和图片预加载
                    if (existClazz != null
                            && mainDataClazz.getId().equals(existClazz.getId())
                            && mainDataClazz.getVersion() == existClazz.getVersion()) {
                        // Cached slots are copied onto the list's own class object, because that
                        // object is what saveMainData later stores.
                        mainDataClazz.setSlotList(existClazz.getSlotList());
                        readyCount += 1;
                        notifyProgress(readyCount, mainList.dataSize());
                        continue;
                    }

                    String url = mainDataClazz.getUrl();
                    // A DefaultResponse pointing at this class's own url, executed synchronously
                    // on this pool thread; a null result is treated as failure.
                    Response res = new DefaultResponse() {
                        @Override
                        public String getUrl() {
                            return url;
                        }
                    }.execute(MainDataClazz.class);
                    if (res == null) {
                        notifyLoadFailed(StringDecryptor.decrypt(""));
                        return;
                    }
                    if (res.getCode() == 200 && res.getData() != null && res.getData() instanceof MainDataClazz) {
                        MainDataClazz clazz = (MainDataClazz) res.getData();
                        // A mismatched id only skips the class, and the list is rejected after the
                        // loop instead. Example: with 3 classes and one mismatch, readyCount ends
                        // at 2 and saveMainData is not called.
                        if (mainDataClazz.getId().equals(clazz.getId())) {
                            if (clazz.hasData()) {
                                for (MainDataSlot mainDataSlot : clazz.getSlotList()) {
                                    // Slot paths are relative to the class image host, so host h
                                    // and path p become h + p in both the link and the image URL.
                                    mainDataSlot.setLink(clazz.getImgHost() + mainDataSlot.getLink());
                                    mainDataSlot.setImageUrl(clazz.getImgHost() + mainDataSlot.getImageUrl());
                                }
                            }
                            mainDataClazz.setType(clazz.getType());
                            mainDataClazz.setImg(clazz.getImg());
                            mainDataClazz.setImg1(clazz.getImg1());
                            mainDataClazz.setImg2(clazz.getImg2());
                            if (mainDataClazz.getType() == MainDataClazz.TYPE_MAIN_TAG_IMAGE) {
                                //预加载三张显示图片
                                if (ImageLoader.getInstance().loadBitmap(clazz.getImg()) == null) {
                                    // Any of the three images failing to load aborts the list
                                    // before its slots are attached.
                                    notifyLoadFailed(StringDecryptor.decrypt(""));
                                    return;
                                }
                                if (ImageLoader.getInstance().loadBitmap(clazz.getImg1()) == null) {
                                    notifyLoadFailed(StringDecryptor.decrypt(""));
                                    return;
                                }
                                if (ImageLoader.getInstance().loadBitmap(clazz.getImg2()) == null) {
                                    notifyLoadFailed(StringDecryptor.decrypt(""));
                                    return;
                                }
                            }
                            mainDataClazz.setSlotList(clazz.getSlotList());
                            readyCount += 1;
                            notifyProgress(readyCount, mainList.dataSize());
                        }
                    } else {
                        // A non-200 code, missing data or the wrong payload type aborts the list,
                        // and the code is appended to the failure message.
                        notifyLoadFailed(StringDecryptor.decrypt("") + res.getCode());
                        Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + res.getCode() + StringDecryptor.decrypt("") + res.getData());
                        return;
                    }
                }

                // The readyCount != 0 test keeps a list whose dataSize() is 0 from being saved.
                if (readyCount != 0 && readyCount == mainList.dataSize()) {
                    Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                    saveMainData(mainList);
                } else {
                    notifyLoadFailed(StringDecryptor.decrypt(""));
                }
            }
        });
    }

    /**
     * Clears cancelled so a loader can be reused after cancel(), then sends the cached list
     * version as the only parameter.
     */
    public void loadMainData() {
        cancelled = false;
        DefaultResponse response = new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getApiUrl();
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecryptor.decrypt(""), MainDataCache.getInstance().getVersion());
        response.setParams(params);
        // The result comes back through onSuccess or onError of this object.
        response.enqueue(MainListData.class, this);
    }

    @Override
    public void onError(int code, String message) {
        //主套餐数据获取失败只有在没有缓存数据时提示
        if (!cancelled && !MainDataCache.getInstance().hasStoredData()) {
            // notifyLoadFailed repeats the cache check, and the error code is appended to the
            // message.
            notifyLoadFailed(StringDecryptor.decrypt("") + code);
        }
    }

    /**
     * From this class it is only called after all classes resolved; a cancel that arrives after
     * the loop still stops the write.
     */
    public void saveMainData(MainListData mMainList){
        if (cancelled){
            return ;
        }
        MainDataCache.getInstance().setMainData(mMainList);
    }

    @Override
    public void onSuccess(Object result) {
        // Any other result type, including null, is reported as a failure.
        if (result instanceof MainListData) {
            processMainList((MainListData) result);
        }else{
            notifyLoadFailed(StringDecryptor.decrypt(""));
        }
    }
    /**
     * Only sets the flag, so running work stops at its next check and no event is sent.
     */
    public void cancel(){
        cancelled =  true;
    }
}
