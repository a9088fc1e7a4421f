/*
 * A layout that turns EventBus play start and stop events into the empty hooks onChannelStart and
 * onPlayStop, which subclasses override. Events arrive only between startAd and stopAd.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.qualeria.base.bean.LiveChannel;
import com.qualeria.base.event.PlayStartEvent;
import com.qualeria.base.event.PlayStopEvent;
import com.qualeria.base.widget.TvRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 跟随直播播放事件的布局：startAd之后收到开始/停止播放，stopAd之后不再接收
 */
public class PlaybackEventLayout extends TvRelativeLayout {

    public PlaybackEventLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAd() {
        // Registering the same object twice makes EventBus throw, so each startAd needs a stopAd
        // before the next.
        EventBus.getDefault().register(this);
    }

    public void stopAd() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the UI thread, so overrides may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStartEvent(PlayStartEvent event) {
        onChannelStart(event.getLiveChannel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStopEvent(PlayStopEvent event) {
        onPlayStop();
    }

    public void onChannelStart(LiveChannel liveChannel) {
    }

    public void onPlayStop() {
    }
}
