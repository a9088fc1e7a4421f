/*
 * Carries an int origin code and a LiveChannel, both fixed at construction and exposed by getters.
 * It is a separate class with the same fields as ChannelSwitchEvent.
 */
package com.qualeria.base.event;

import com.qualeria.base.bean.LiveChannel;

/**
 * 切换了频道
 *
 */
public class ListSwitchEvent {

    private int from;
    private LiveChannel liveChannel;

    public ListSwitchEvent(int from, LiveChannel liveChannel) {
        this.from = from;
        this.liveChannel = liveChannel;
    }

    public int getFrom() {
        return from;
    }

    public LiveChannel getLiveChannel() {
        return liveChannel;
    }
}
