package com.sydabex.tvshop.core;

import com.sydabex.tvshop.request.AdRequest;
import com.sydabex.tvshop.request.ClazzListRequest;
import com.sydabex.tvshop.request.LiveClazzRequest;
import com.sydabex.tvshop.request.LocalNetRequest;
import com.sydabex.tvshop.request.MainDataLoader;
import com.sydabex.tvshop.request.ShopAdLoader;
import com.qualeria.base.cache.DeviceTokenCache;
import com.qualeria.base.stats.ServerTime;

public class RequestManager {
    private MainDataLoader userRequest;
    private LocalNetRequest localNetRequest;
    private LiveClazzRequest sceneRequest;
    private ShopAdLoader goodsRequest;
    private ClazzListRequest orderRequest;
    private AdRequest loginRequest;

    public void restart() {
        //初始化路径
        DeviceTokenCache.getInstance().fetchToken();
        //主要数据

        if (userRequest != null) {
            userRequest.cancel();
            userRequest = null;
        }

        userRequest = new MainDataLoader();

        userRequest.loadMainData();

        //本地网络

        if (localNetRequest != null) {
            localNetRequest = null;
        }

        localNetRequest = new LocalNetRequest();

        localNetRequest.requestLocalNetInfo();


        //同步时间
        ServerTime.initTimeSync();

        //直播数据

        if (sceneRequest != null) {
            sceneRequest.cancel();
            sceneRequest = null;
        }

        sceneRequest = new LiveClazzRequest();

        sceneRequest.startLoad();

        if (goodsRequest != null) {
            goodsRequest = null;
        }

        goodsRequest = new ShopAdLoader();

        goodsRequest.loadShopAd();

        if(orderRequest != null){
            orderRequest.cancel();
            orderRequest = null;
        }

        orderRequest = new ClazzListRequest();

        orderRequest.loadClazzList();

        if (loginRequest != null) {
            loginRequest = null;
        }

        loginRequest = new AdRequest();

        loginRequest.loadAds();

        //检测更新
        UpdateManager.getInstance().checkUpdate();

    }

    public void stop() {
        if (userRequest != null) {
            userRequest.cancel();
            userRequest = null;
        }
        if (orderRequest != null) {
            orderRequest.cancel();
            orderRequest = null;
        }
        if (sceneRequest != null) {
            sceneRequest.cancel();
            sceneRequest = null;
        }


    }
}
