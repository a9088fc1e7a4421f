/*
 * Carries a download address and its progress value as a plain mutable pair, with no checks on
 * either field.
 */
package com.qualeria.base.bean;

/**
 * 测试专用下载地址
 */
public class DebugDownloadInfo {

    // 文件下载进度
    private int progress;
    // 下载地址
    private String url;


    public int getProgress() {
        return progress;
    }


    public String getUrl() {
        return url;
    }


    public void setProgress(int progress) {
        this.progress = progress;
    }


    public void setUrl(String url) {
        this.url = url;
    }

}
