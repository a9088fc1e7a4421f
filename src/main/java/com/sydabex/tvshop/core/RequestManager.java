/*
 * Starts and stops the app's background data loads from one place. restart refreshes the storage
 * token. It then replaces each loader with a new instance and starts its load in a fixed sequence:
 * main data, local network info, server time sync, live classes, shop ads, class list and ads. It
 * ends with an update check through the UpdateManager singleton. stop cancels and clears only the
 * three loaders that expose cancel (main data, class list and live classes); the local network,
 * shop ad and ad loaders are not touched there.
 */
package com.sydabex.tvshop.core;

import com.sydabex.tvshop.request.AdRequest;
import com.sydabex.tvshop.request.ClazzListRequest;
import com.sydabex.tvshop.request.LiveClazzRequest;
import com.sydabex.tvshop.request.LocalNetRequest;
import com.sydabex.tvshop.request.MainDataLoader;
import com.sydabex.tvshop.request.ShopAdLoader;
import com.qualeria.base.cache.StoragePathCache;
import com.qualeria.base.stats.ServerTime;

public class RequestManager {
    private MainDataLoader mainDataLoader;
    private LocalNetRequest localNetRequest;
    private LiveClazzRequest liveClazzRequest;
    private ShopAdLoader shopAdLoader;
    private ClazzListRequest clazzListRequest;
    private AdRequest adRequest;

    /**
     * Can be called again at any time. The main data, live class and class list loaders have their
     * earlier instance cancelled before the replacement is created; the other loaders are simply
     * dropped and replaced.
     */
    public void restart() {
        //初始化路径
        StoragePathCache.getInstance().fetchToken();
        //主要数据

        if (mainDataLoader != null) {
            mainDataLoader.cancel();
            mainDataLoader = null;
        }

        mainDataLoader = new MainDataLoader();

        mainDataLoader.loadMainData();

        //本地网络

        if (localNetRequest != null) {
            localNetRequest = null;
        }

        localNetRequest = new LocalNetRequest();

        localNetRequest.requestLocalNetInfo();


        //同步时间
        ServerTime.initTimeSync();

        //直播数据

        if (liveClazzRequest != null) {
            liveClazzRequest.cancel();
            liveClazzRequest = null;
        }

        liveClazzRequest = new LiveClazzRequest();

        liveClazzRequest.startLoad();

        if (shopAdLoader != null) {
            shopAdLoader = null;
        }

        shopAdLoader = new ShopAdLoader();

        shopAdLoader.loadShopAd();

        if(clazzListRequest != null){
            clazzListRequest.cancel();
            clazzListRequest = null;
        }

        clazzListRequest = new ClazzListRequest();

        clazzListRequest.loadClazzList();

        if (adRequest != null) {
            adRequest = null;
        }

        adRequest = new AdRequest();

        adRequest.loadAds();

        //检测更新
        UpdateManager.getInstance().checkUpdate();

    }

    public void stop() {
        if (mainDataLoader != null) {
            mainDataLoader.cancel();
            mainDataLoader = null;
        }
        if (clazzListRequest != null) {
            clazzListRequest.cancel();
            clazzListRequest = null;
        }
        if (liveClazzRequest != null) {
            liveClazzRequest.cancel();
            liveClazzRequest = null;
        }


    }
}
