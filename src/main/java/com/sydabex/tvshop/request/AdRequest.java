/*
 * Fetches the ad list from the configured cart URL, sending the ad cache's current version as a
 * parameter, and stores a SupperADList result in AdCache. Any other result type and every error
 * are ignored, which leaves the cache as it was.
 */
package com.sydabex.tvshop.request;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.bean.SupperADList;
import com.qualeria.base.cache.AdCache;
import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.ResultCallback;

import java.util.HashMap;

public class AdRequest implements ResultCallback {
    public void loadAds() {
        DefaultResponse response = new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getCartUrl();
            }
        };
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(StringDecryptor.decrypt(""), AdCache.getInstance().getVersion());
        response.setParams(params);
        // Asynchronous: the outcome arrives later in this object's onSuccess or onError.
        response.enqueue(SupperADList.class, this);
    }

    @Override
    public void onError(int code, String data) {

    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof SupperADList) {
            AdCache.getInstance().setAdList((SupperADList) data);
        }
    }
}
