/*
 * Asks the base URL for the device's local network information and stores the result in
 * NetInfoHolder: the parsed data field on success, and null on an error or a payload of another
 * type. The request is sent with one fixed header, with encryption and signing turned off.
 */
package com.sydabex.tvshop.request;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.bean.LocalNetInfo;
import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.ResultCallback;
import com.qualeria.base.stats.NetInfoHolder;

import java.io.Serializable;
import java.util.HashMap;

public class LocalNetRequest {

    public void requestLocalNetInfo() {
        DefaultResponse response = new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getBaseUrl();
            }
        };
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put(StringDecryptor.decrypt(""),
                StringDecryptor.decrypt(""));
        response.setHeaders(headers);
        response.setEncrypted(false);
        response.setSigned(false);

        // Every outcome writes NetInfoHolder, so an earlier value never survives a failed request.
        response.enqueue(ResponseData.class, new ResultCallback() {
            @Override
            public void onError(int code, String data) {
                NetInfoHolder.setCachedNetInfo(null);
            }

            @Override
            public void onSuccess(Object data) {
                if (data instanceof ResponseData) {
                    NetInfoHolder.setCachedNetInfo(((ResponseData) data).data);
                } else {
                    NetInfoHolder.setCachedNetInfo(null);
                }
            }
        });
    }

    /**
     * Response body with a code string and a LocalNetInfo data field; only data is passed on, and
     * code appears only in toString.
     */
    class ResponseData implements Serializable {
        private String code;
        private LocalNetInfo data;

        @Override
        public String toString() {
            return StringDecryptor.decrypt("") + code
                    + '\'' + StringDecryptor.decrypt("") + data + '}';
        }
    }
}
