/*
 * Describes a single HTTP call. Subclasses supply the URL and the method (0 for GET, 1 for POST),
 * and callers set params, headers and flags before calling execute, which is synchronous, or
 * enqueue, which reports through ResultCallback. prepare stores the expected result type and
 * callback and builds the OkHttp request. It appends a device block and a params block to the URL,
 * each a JSON object encrypted with Crypto and then URL-encoded. HttpClient reads and changes the
 * retry count and maximum here between attempts, and calls setUrl to rebuild the request for
 * another host.
 */
package com.qualeria.base.net;

import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.stats.Crypto;
import com.qualeria.base.stats.DeviceInfo;
import com.qualeria.base.stats.Logger;
import com.qualeria.base.stats.NetInfoHolder;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

abstract public class HttpRequest {

    /**
     * The default of 3 allows up to four attempts in total. The asynchronous client sets it to -1
     * after a client error.
     */
    private int           maxRetry      = 3;
    private int           retryCount    = 0;
    /**
     * Nothing in this class replaces this empty body, so a POST sends zero bytes and data travels
     * only in the URL.
     */
    private RequestBody requestBody = RequestBody.create(null, new byte[0]);
    private Request.Builder requestBuilder;
    private HashMap<String,Object> params;
    /**
     * When true, buildRequest appends the encrypted device block to the URL.
     */
    private boolean                signed         = true;
    /**
     * When true, HttpClient decrypts the response body with Crypto before parsing it.
     */
    private boolean                encrypted      = true;
    private boolean          paramsEncoded  = false;
    private Type                   type;
    private Class                  clazz;
    private ResultCallback         callback;
    private HashMap<String,Object> headers;

    /**
     * Must run before getRequest, because requestBuilder stays null until buildRequest runs.
     */
    private void prepare(Type type, Class clazz, ResultCallback callback) {
        this.type = type;
        this.clazz = clazz;
        this.callback = callback;
        buildRequest(getUrl());
    }

    private void buildRequest(String url) {
        // The separator depends on whether the URL already contains a given substring, so the
        // block can follow either a bare URL or an existing query.
        if (signed) {
            url += url.contains(StringDecryptor.decrypt("")) ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
            url += StringDecryptor.decrypt("") + buildDeviceParam();
        }
        if (!TextUtils.isEmpty(url)) {
            // do build params
            if (params != null && params.size() > 0) {
                url += url.contains(StringDecryptor.decrypt("")) ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
                url += StringDecryptor.decrypt("") + buildParams();
            }
        }
        requestBuilder = new Request.Builder().url(url);
        if (headers != null && headers.size() > 0) {
            for (String header : headers.keySet()) {

                Object object = headers.get(header);
                // A null header value is sent as an empty string rather than skipped.
                requestBuilder.addHeader(header,object == null ? "" : object.toString());
            }
        }
        // Any method value other than 0 or 1 leaves OkHttp's default GET.
        switch (getMethod()) {
            case 0:
                requestBuilder.get();
                break;
            case 1:
                requestBuilder.post(requestBody);
                break;
        }
    }

    /**
     * 构建设备参数
     * @return deviceParam
     */
    private String buildDeviceParam() {
        // If any step throws, the result is an empty string, and the URL then carries the prefix
        // with nothing after it.
        String deviceParam = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put(StringDecryptor.decrypt(""), DeviceInfo.getInstance().getVersionCode());
            obj.put(StringDecryptor.decrypt(""),        DeviceInfo.getInstance().getWifiMac());
            obj.put(StringDecryptor.decrypt(""),          DeviceInfo.getInstance().getIpAddress());
            obj.put(StringDecryptor.decrypt(""),      DeviceInfo.getInstance().getSerialNumber());
            obj.put(StringDecryptor.decrypt(""),               DeviceInfo.getInstance().getUuid());
            obj.put(StringDecryptor.decrypt(""),       DeviceInfo.getInstance().getRomVersion());
            obj.put(StringDecryptor.decrypt(""),              DeviceInfo.getInstance().getModel());
            obj.put(StringDecryptor.decrypt(""),                   NetInfoHolder.getIsp());
            obj.put(StringDecryptor.decrypt(""),                    NetInfoHolder.getRegion());
            obj.put(StringDecryptor.decrypt(""),                        BaseApplication.getAppContext()
                    .getPackageName());
            obj.put(StringDecryptor.decrypt(""),            DeviceInfo.getInstance().getChannel());
            obj.put(StringDecryptor.decrypt(""),       DeviceInfo.getInstance().getDeviceToken());
            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + obj.toString());
            // The JSON is encrypted first and then URL-encoded with a named charset, so the
            // ciphertext is safe to use as a query value.
            deviceParam = URLEncoder.encode(Crypto.encrypt(obj.toString()), StringDecryptor.decrypt(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceParam;
    }

    /**
     * Returns an empty string for null or empty params, or if encryption or encoding throws.
     */
    private String buildParams() {
        String params = "";
        try {
            if (this.params == null || this.params.size() == 0) {
                return params;
            }
            JSONObject obj = new JSONObject();
            for (String key : this.params.keySet()) {
                obj.put(key, this.params.get(key));
            }
            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + obj.toString());
            params = URLEncoder.encode(Crypto.encrypt(obj.toString()), StringDecryptor.decrypt(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * No callback is stored, since executeSync returns its result directly.
     */
    public Response execute(Type type) {
        prepare(type, null, null);
        return HttpClient.getInstance().executeSync(this);
    }

    public Response execute(Class clazz) {
        prepare(null, clazz, null);
        return HttpClient.getInstance().executeSync(this);
    }

    /**
     * A null callback makes this a no-op: nothing is sent and no error is reported.
     */
    public void enqueue(Class clazz, ResultCallback callback) {
        if (callback != null) {
            prepare(null, clazz, callback);
            HttpClient.getInstance().executeAsync(this);
        }
    }

    public abstract String getUrl();

    public abstract int getMethod();

    /**
     * Rebuilds the request, including signing and params, from the given address. getUrl still
     * returns the subclass's base URL.
     */
    public void setUrl(String url) {
        buildRequest(url);
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 默认重试3次
     */
    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * Builds a fresh Request from the stored builder on every call, so each retry picks up a URL
     * that setUrl replaced.
     */
    public Request getRequest() {
        return requestBuilder.build();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setHeaders(HashMap<String,Object> headers) {
        this.headers = headers;
    }

    /**
     * Looks at the subclass's base URL, not the rebuilt one, so switching hosts never changes the
     * answer.
     */
    public boolean isHttps() {
        return !TextUtils.isEmpty(getUrl()) && getUrl().startsWith(StringDecryptor.decrypt(""));
    }

    public Class getClazz() {
        return clazz;
    }

    public Type getType() {
        return type;
    }

    public ResultCallback getCallback() {
        return callback;
    }

}
