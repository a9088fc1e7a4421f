/*
 * The contract between a player and a source loader: start and stop the load, report ready or
 * failed through one listener, and expose the loaders for debug display.
 */
package com.qualeria.base.playback;

import com.qualeria.base.bean.DebugDownloadInfo;

import java.util.List;

/**
 * 播放策略：加载频道源，就绪或失败时通知监听者
 */
public interface PlayStrategy {

    void start();

    void stop();

    void setListener(PlayStrategyListener listener);

    /**
     * 超时未就绪即报错
     */
    void setTimeout(long timeoutMs);

    List<StreamLoader> getProbes();

    /**
     * 各下载器最近的下载进度
     */
    List<DebugDownloadInfo> getLastDuration();
}
