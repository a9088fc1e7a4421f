/*
 * Requests the shop ad list from the static URL, sending the version held by ChannelAdCache as the
 * only parameter, and stores a ShopADList result in that cache. Errors and results of any other
 * type are ignored, and the cached ad list is left as it was.
 */
package com.sydabex.tvshop.request;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.bean.ShopADList;
import com.qualeria.base.cache.ChannelAdCache;
import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.ResultCallback;

import java.util.HashMap;

public class ShopAdLoader implements ResultCallback{

    public void loadShopAd() {
        DefaultResponse response = new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getStaticUrl();
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecryptor.decrypt(""), ChannelAdCache.getInstance().getVersion());
        response.setParams(params);
        response.enqueue(ShopADList.class, this);
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof ShopADList){
            ChannelAdCache.getInstance().setAdList((ShopADList) result);
        }
    }
}
