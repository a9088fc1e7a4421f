/*
 * Receives a strategy's outcome: the source with its playable URL, or an error text.
 */
package com.qualeria.base.playback;

import com.qualeria.base.bean.LiveChannelSource;

public interface PlayStrategyListener {

    void onSourceReady(LiveChannelSource source, String playUrl);

    void onSourceError(String errorMessage);
}
