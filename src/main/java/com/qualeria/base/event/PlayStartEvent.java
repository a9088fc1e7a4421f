/*
 * Wraps the LiveChannel whose live playback starts, fixed at construction and read through one
 * getter.
 */
package com.qualeria.base.event;

import com.qualeria.base.bean.LiveChannel;

/**
 * 开始播放直播
 *
 */
public class PlayStartEvent {
    private LiveChannel liveChannel;

    public PlayStartEvent(LiveChannel liveChannel) {
        this.liveChannel = liveChannel;
    }

    public LiveChannel getLiveChannel() {
        return liveChannel;
    }
}
