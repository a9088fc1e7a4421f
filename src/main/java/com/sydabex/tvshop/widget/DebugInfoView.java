/*
 * A text view that rebuilds its whole text from a header and a download list whenever either
 * changes, so setting one keeps the other.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.widget.TextView;

import com.qualeria.base.bean.DebugDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试信息：当前频道、源序号和各下载地址的进度
 */
public class DebugInfoView extends TextView {

    private String header = "";
    private List<DebugDownloadInfo> downloads = new ArrayList<>();

    public DebugInfoView(Context context) {
        super(context);
    }

    public void setHeader(String channelName, int sourceIndex, int sourceCount) {
        // The index is shown as passed, e.g. "News 1/3".
        header = channelName + " " + sourceIndex + "/" + sourceCount;
        showInfo();
    }

    public void setDownloads(List<DebugDownloadInfo> downloads) {
        // Must not be null, since showInfo iterates it.
        this.downloads = downloads;
        showInfo();
    }

    private void showInfo() {
        StringBuilder builder = new StringBuilder(header);
        for (DebugDownloadInfo download : downloads) {
            builder.append('\n').append(download.getUrl()).append(' ').append(download.getProgress()).append('%');
        }
        setText(builder);
    }
}
