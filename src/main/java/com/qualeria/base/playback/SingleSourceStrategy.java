/*
 * Starts one StreamLoader for a source and polls it on the main thread every 100 ms until it is
 * prepared, times out or was never created. Polling ends after at most one listener callback, so a
 * listener must be set before start or the outcome is lost. stop cancels any pending poll and
 * releases the loader.
 */
package com.qualeria.base.playback;

import android.os.Handler;
import android.os.Looper;

import com.qualeria.base.bean.DebugDownloadInfo;
import com.qualeria.base.bean.LiveChannelSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 只加载一个源：下载器准备好即就绪，超时或地址无效即报错
 */
public class SingleSourceStrategy implements PlayStrategy {

    private final int checkIntervalMs = 100;
    private final LiveChannelSource source;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreamLoader loader;
    private PlayStrategyListener listener;
    private long timeoutMs = 10 * 1000L;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // The error message is the source's URL; with the default 10,000 ms timeout, an
            // elapsed time of 10,001 ms fails.
            if (loader == null || loader.getElapsedTime() > timeoutMs) {
                if (listener != null) {
                    listener.onSourceError(source.getUrl());
                }
                return;
            }
            loader.updateProgress();
            // Only an unprepared loader reposts the check, so readiness and failure are each
            // reported at most once.
            if (!loader.prepare()) {
                handler.postDelayed(this, checkIntervalMs);
            } else if (listener != null) {
                listener.onSourceReady(source, loader.getDownloadUrl());
            }
        }
    };

    public SingleSourceStrategy(LiveChannelSource source) {
        this.source = source;
    }

    @Override
    public void start() {
        try {
            loader = new StreamLoader(source);
            loader.start();
            // The first poll waits loader.getStartTime() milliseconds.
            handler.postDelayed(checkTask, loader.getStartTime());
        } catch (NullPointerException e) {
            // 地址无效
            loader = null;
            // Posted rather than run directly, so the error reaches the listener after start
            // returns, as on the success path.
            handler.post(checkTask);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(checkTask);
        // The field stays set after release, so getProbes still reports this loader.
        if (loader != null) {
            loader.release();
        }
    }

    @Override
    public void setListener(PlayStrategyListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public List<StreamLoader> getProbes() {
        List<StreamLoader> probes = new ArrayList<>();
        if (loader != null) {
            probes.add(loader);
        }
        return probes;
    }

    @Override
    public List<DebugDownloadInfo> getLastDuration() {
        List<DebugDownloadInfo> downloads = new ArrayList<>();
        for (StreamLoader probe : getProbes()) {
            DebugDownloadInfo info = new DebugDownloadInfo();
            info.setUrl(probe.getSourceUrl());
            info.setProgress(probe.getMaxProgress());
            downloads.add(info);
        }
        return downloads;
    }
}
