/*
 * Describes one playable stream of a live program: its source type, raw link, optional request
 * headers, and a parsed address filled in later. getRealPlayUrl() returns the parsed address when
 * one is present and the raw link otherwise, so callers need not know whether parsing ran.
 * SourceHeader holds one key and value pair from the JSON key "header".
 */
package com.qualeria.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 电视直播节目源定义
 */
public class LiveChannelSource {

    // 源类型：1 m3u8、2 flv、3 ts，其它值使用通用下载
    @SerializedName("type")
    private int mode;
    // 原始播放地址
    @SerializedName("link")
    private String url;

    // 请求头，服务端可能不返回
    @SerializedName("header")
    List<SourceHeader> headerList;

    // 解析后的播放地址，为空时直接播放源地址
    private String parseUrl;

    // 起始时间
    private int startTime = 100;


    public LiveChannelSource() {
    }


    /**
     * Leaves headerList and parseUrl null, and startTime at its default of 100.
     */
    public LiveChannelSource(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }


    public List<SourceHeader> getHeaderList() {
        return headerList;
    }


    public int getMode() {
        return mode;
    }


    public String getParseUrl() {
        return parseUrl;
    }

    /**
     * 获取真正可以使用的播放地址
     */
    public String getRealPlayUrl() {
        // Example: with parseUrl null, this returns url. Once a non-empty parseUrl is stored, that
        // value is returned instead.
        return !TextUtils.isEmpty(parseUrl) ? parseUrl : url;
    }


    public int getStartTime() {
        return startTime;
    }


    public String getUrl() {
        return url;
    }


    public void setHeaderList(List<SourceHeader> headerList) {
        this.headerList = headerList;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setParseUrl(String parseUrl) {
        this.parseUrl = parseUrl;
    }


    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * A non-static inner class, so each instance belongs to an enclosing LiveChannelSource.
     */
    public class SourceHeader {

        private String key;
        private String value;


        public String getKey() {
            return key;
        }


        public String getValue() {
            return value;
        }


        public void setKey(String key) {
            this.key = key;
        }


        public void setValue(String value) {
            this.value = value;
        }

    }

}
