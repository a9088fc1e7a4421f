/*
 * Drives live channel playback. A ChannelSwitchEvent from the event bus reports the switch, loads
 * the channel's streams into the ChannelSourceManager and asks it for a PlayStrategy; that
 * strategy probes sources and calls onSourceReady with a URL that goes to the VideoView. Strategy
 * errors, status callbacks and VideoView play errors each call switchToSource with their own code,
 * which stops the running strategy and asks the manager for the next one, posting NextChannelEvent
 * when it has none. A WeakHandler loop refreshes the debug view every 100 ms. setVideoView must
 * come before any switch, and register before events can arrive.
 */
package com.sydabex.tvshop.player;

import android.os.Message;
import android.os.SystemClock;

import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.widget.DebugInfoView;
import com.sydabex.tvshop.widget.VideoView;
import com.qualeria.base.bean.DebugDownloadInfo;
import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.bean.LiveChannelSource;
import com.qualeria.base.cache.CurrentChannelHolder;
import com.qualeria.base.event.ChannelSwitchEvent;
import com.qualeria.base.event.NextChannelEvent;
import com.qualeria.base.event.PlayBufferStartEvent;
import com.qualeria.base.event.PlaySourceSelectEvent;
import com.qualeria.base.event.PlayStartEvent;
import com.qualeria.base.event.PlayStopEvent;
import com.qualeria.base.event.PlayVideoEvent;
import com.qualeria.base.playback.ChannelSourceManager;
import com.qualeria.base.playback.PlayStrategy;
import com.qualeria.base.playback.PlayStrategyListener;
import com.qualeria.base.playback.SingleSourceStrategy;
import com.qualeria.base.playback.StreamLoader;
import com.qualeria.base.stats.EventReporter;
import com.qualeria.base.stats.Logger;
import com.qualeria.base.stats.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播播放器
 */

public class LivePlayer implements VideoView.PlayerListener, PlayStrategyListener {
    private final String logTag = StringDecryptor.decrypt("");
    private VideoView videoView;
    /**
     * Message code for the debug refresh loop; removeMessages with this code is what stops the
     * loop.
     */
    private int progressWhat = 1;
    private int progressIntervalMs = 100;
    /**
     * Set once any probe of the pending strategy passes 30 percent, after which updateDownloadInfo
     * stops rebuilding the probe list; switchToSource clears it for each new source.
     */
    private boolean minProgressReached = false;
    private LiveChannel currentChannel;
    private DebugInfoView infoView;
    /**
     * elapsedRealtime of the previous channel switch, 0 before the first one, used to report how
     * long the previous channel was watched.
     */
    private long lastSwitchTime = 0;
    private List<LiveChannelSource> streams = new ArrayList<>();

    /**
     * Strategy most recently returned by the manager; switchToSource also stores it in
     * currentSource, and the debug view reads its probes from this reference.
     */
    private PlayStrategy pendingSource;
    private PlayStrategy currentSource;
    private ChannelSourceManager sourceSelector;

    /**
     * Each dispatch reposts the message after 100 ms whatever its code, so the loop runs until its
     * queued message is removed.
     */
    private WeakHandler<LivePlayer> progressHandler = new WeakHandler<LivePlayer>(this) {
        @Override
        public void dispatch(LivePlayer reference, Message message) {
            if (message.what == progressWhat) {
                if ((infoView != null) && (infoView.isShown())) {
                    updateDownloadInfo();
                }
            }
            progressHandler.sendEmptyMessageDelayed(progressWhat, progressIntervalMs);
        }
    };

    /**
     * Shows the strategy's last recorded durations in the debug view, only when that view exists
     * and is on screen.
     */
    private void updateSourceInfo(PlayStrategy currentSource) {
        if ((infoView != null) && (infoView.isShown())) {
            List<DebugDownloadInfo> downloads = currentSource.getLastDuration();
            infoView.setDownloads(downloads);
        }
    }

    private void updateChannelInfo(LiveChannel channel, int currentIndex, int sourceCount) {
        if ((infoView != null) && (infoView.isShown())) {
            infoView.setHeader(channel.getName(), currentIndex, sourceCount);
        }
    }

    /**
     * Detaches and stops the running strategy so it can no longer call back into this player, then
     * asks the manager for the next strategy given the reason code: 0 for a new channel, 2 for a
     * source error, 3 for a status callback, 4 for a player error.
     */
    private void switchToSource(int sourceErrorCode) {
        if (currentSource != null) {
            currentSource.setListener(null);
            currentSource.stop();
            currentSource = null;
        }
        minProgressReached = false;
        videoView.disableListener();
        pendingSource = sourceSelector.switchTo(sourceErrorCode);
        // A null strategy means the manager has no source left to try, so playback moves on to the
        // next channel.
        if (pendingSource == null) {
            EventBus.getDefault().post(new NextChannelEvent());
        } else {
            // With exactly one stream and a single-source strategy, the strategy gets a 15 second
            // timeout (15 * 1000 ms).
            if ((pendingSource instanceof SingleSourceStrategy) && (streams.size() == 1)) {
                pendingSource.setTimeout(15 * 1000L);
            }
            pendingSource.setListener(this);
            pendingSource.start();
            currentSource = pendingSource;

            // The manager index is zero-based, so 1 is added for display: index 0 of 3 streams
            // shows as source 1 of 3.
            updateChannelInfo(currentChannel, sourceSelector.getCurrentIndex()+1, sourceSelector.getSourceCount());
            EventBus.getDefault().post(new PlayStartEvent(currentChannel));
            EventBus.getDefault().post(new PlaySourceSelectEvent(
                    sourceSelector.getCurrentIndex()+1, sourceSelector.getSourceCount()));
        }
    }

    private void playUrl(String url) {
        videoView.setPlayUrl(url);
        EventBus.getDefault().post(new PlayVideoEvent());
    }

    /**
     * Builds one DebugDownloadInfo per probe and tracks the highest progress; with probes at 12
     * and 35 the maximum is 35, over 30, so minProgressReached is set and later ticks skip this
     * until the next switch.
     */
    private void updateDownloadInfo() {
        if (!minProgressReached) {
            if ((infoView != null) && (infoView.isShown())) {
                if (pendingSource != null) {
                    List<StreamLoader> probes = pendingSource.getProbes();
                    if ((probes != null) && (!probes.isEmpty())) {
                        int donePercent = 0;
                        List<DebugDownloadInfo> downloads = new ArrayList<DebugDownloadInfo>();
                        for (StreamLoader probe : probes) {
                            DebugDownloadInfo downloadInfo = new DebugDownloadInfo();
                            downloadInfo.setUrl(probe.getSourceUrl());
                            downloadInfo.setProgress(probe.getMaxProgress());
                            downloads.add(downloadInfo);
                            donePercent = donePercent < probe.getMaxProgress() ? probe.getMaxProgress() : donePercent;
                        }
                        if (donePercent > 30) {
                            minProgressReached = true;
                        }
                        infoView.setDownloads(downloads);
                    }
                }
            }
        }
    }

    /**
     * Starts the debug refresh loop right away, before register is called.
     */
    public LivePlayer() {
        sourceSelector = new ChannelSourceManager();
        progressHandler.sendEmptyMessageDelayed(progressWhat, progressIntervalMs);
    }

    /**
     * Removing queued refresh messages before posting keeps a single loop running, even though the
     * constructor already started one.
     */
    public void register() {
        EventBus.getDefault().register(this);
        progressHandler.removeMessages(progressWhat);
        progressHandler.sendEmptyMessageDelayed(progressWhat, progressIntervalMs);
    }

    /**
     * Stops the refresh loop as well; register starts it again.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
        progressHandler.removeMessages(progressWhat);
    }

    /**
     * Finds the ready source's position in the stream list by URL, keeping the last match and
     * leaving -1 when none matches; that index is stored in the manager and shown one-based, and
     * the second argument is the URL played.
     */
    @Override
    public void onSourceReady(LiveChannelSource liveChannelSource, String s) {
        int index = -1;
        int size = this.streams.size();

        for (int i = 0; i < size; i++) {
            LiveChannelSource address = this.streams.get(i);
            index = liveChannelSource.getUrl().equals(address.getUrl()) ? i : index;
        }

        Logger.log(this.logTag, StringDecryptor.decrypt("") + s + StringDecryptor.decrypt("") + index);
        this.updateChannelInfo(this.currentChannel, index + 1, this.streams.size());
        this.updateSourceInfo(this.pendingSource);
        this.sourceSelector.setCurrentIndex(index);
        this.playUrl(s);
        // The channel is recorded as current only once one of its sources is ready to play.
        CurrentChannelHolder.getInstance().setCurrentChannel(this.currentChannel);
        EventBus.getDefault().post(new PlaySourceSelectEvent(index + 1, this.streams.size()));
    }

    /**
     * Every status value posts a buffering event and switches source with code 3.
     */
    @Override
    public void onStatus(int i) {
        EventBus.getDefault().post(new PlayBufferStartEvent());
        this.switchToSource(3);
    }

    /**
     * Both error values are ignored; any player error switches source with code 4.
     */
    @Override
    public void onPlayError(int what, int extra) {
        this.switchToSource(4);
    }

    @Override
    public void onSourceError(String errorMessage) {
        Logger.log(this.logTag, StringDecryptor.decrypt("") + errorMessage);
        this.switchToSource(2);
    }


    /**
     * These VideoView callbacks take no action; playback state changes only through errors and
     * strategy callbacks.
     */
    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayPrepared() {

    }

    @Override
    public void onPlayInfo(int what, boolean playing) {
    }

    @Override
    public void onPlayCompletion() {
    }

    /**
     * A null view is stored but gets no listener.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        if (this.videoView != null) {
            this.videoView.setListener(this);
        }
    }

    /**
     * Listeners are cleared before stopping so neither strategy reaches this player after a
     * PlayStopEvent.
     */
    public void releasePlayers() {
        if (this.currentSource != null) {
            this.currentSource.setListener(null);
            this.currentSource.stop();
            this.currentSource = null;
        }

        if (this.pendingSource != null) {
            this.pendingSource.setListener(null);
            this.pendingSource.stop();
            this.pendingSource = null;
        }

    }

    /**
     * Runs on the main thread. Reports the previous channel's name and class name (empty on the
     * first switch) with the time spent on it: switches at 10000 and 70000 ms elapsed report 60000
     * ms, and the first switch reports 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayChannelEvent(ChannelSwitchEvent channelSwitchEvent) {
        LiveChannel channel = channelSwitchEvent.getLiveChannel();
        if (channel != null) {
            String currentChannelName = this.currentChannel != null ? this.currentChannel.getName() : "";
            String currentChannelClazzName = this.currentChannel != null ? this.currentChannel.getParentClazzName() : "";
            long tabTime = 0L;
            if (this.lastSwitchTime != 0L) {
                tabTime = SystemClock.elapsedRealtime() - this.lastSwitchTime;
            }

            EventReporter.reportDetailedEvent(channelSwitchEvent.getFrom(), channel.getName(),
                    channel.getParentClazzName(), currentChannelName, currentChannelClazzName, tabTime);
            this.lastSwitchTime = SystemClock.elapsedRealtime();
            this.currentChannel = channel;
            this.streams = this.currentChannel.getStreams();
            // An empty stream list skips to the next channel without touching the manager's
            // sources.
            if (this.streams.isEmpty()) {
                EventBus.getDefault().post(new NextChannelEvent());
            } else {
                sourceSelector.setSources(this.streams);
                this.switchToSource(0);
                // Runs after switchToSource set the header one-based, so it shows 0 of N until
                // onSourceReady sets the real index.
                this.updateChannelInfo(this.currentChannel, 0, this.streams.size());

                EventBus.getDefault().post(new PlaySourceSelectEvent(0, this.streams.size()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStopEvent(PlayStopEvent playStopEvent) {
        this.releasePlayers();
    }

    /**
     * Replays the current channel through the switch handler with code 105, which also resets the
     * switch timer; returns false when no channel has been played yet.
     */
    public boolean playCurrentChannel() {
        boolean succ = false;
        if (this.currentChannel != null) {
            this.onPlayChannelEvent(new ChannelSwitchEvent(105,
                    this.currentChannel));
            succ = true;
        }

        return succ;
    }
}
