/*
 * Holds one app version record as filled by Gson: update type, checksum, version string, download
 * link, share text, site link, a progress-display flag and a local package path. The JSON key
 * "other" fills otherUrl through @SerializedName. The other fields map by their own names.
 * isForce() derives the forced-update case from type, and toString() joins every field after
 * labels from StringDecryptor.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

/**
 * 版本信息
 */
public class AppVersion {

    // 1强制更新 0普通更新
    private int type;
    private String md5;
    private String version;
    // 版本文件下载地址
    private String url;
    // 分享内容
    private String detail;
    // 下载官网
    @SerializedName("other")
    private String otherUrl;

    // 强制显示下载进度
    private boolean isShowProgress = false;

    // 包路径
    public String path;

    public int getType() {
        return type;
    }


    public String getMd5() {
        return md5;
    }


    public String getVersion() {
        return version;
    }


    public String getUrl() {
        return url;
    }


    public String getDetail() {
        return detail;
    }


    public String getOtherUrl() {
        return otherUrl;
    }


    /**
     * True only when type is exactly 1. A type of 0, or any other value, counts as a normal
     * update.
     */
    public boolean isForce() {
        return type == 1;
    }


    public boolean isShowProgress() {
        return isShowProgress;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setMd5(String md5) {
        this.md5 = md5;
    }


    public void setVersion(String version) {
        this.version = version;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setDetail(String detail) {
        this.detail = detail;
    }


    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }


    /**
     * isShowProgress starts false, so progress is forced on only after this is called with true.
     */
    public void setShowProgress(boolean showProgress) {
        isShowProgress = showProgress;
    }


    public String getPath() {
        return path;
    }


    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public String toString() {
        // Fields appear in the fixed order md5, version, type, detail, url, otherUrl,
        // isShowProgress, path. Each string field is followed by a quote, and the result ends with
        // a brace.
        return StringDecryptor.decrypt("") + md5 + '\'' +
                StringDecryptor.decrypt("") + version + '\'' +
                StringDecryptor.decrypt("") + type +
                StringDecryptor.decrypt("") + detail + '\'' +
                StringDecryptor.decrypt("") + url + '\'' +
                StringDecryptor.decrypt("") + otherUrl + '\'' +
                StringDecryptor.decrypt("") + isShowProgress +
                StringDecryptor.decrypt("") + path + '\'' +
                '}';
    }

}
