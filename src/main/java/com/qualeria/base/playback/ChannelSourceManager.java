/*
 * Walks a channel's sources in list order and hands out a single-source strategy for each, until
 * none is left.
 */
package com.qualeria.base.playback;

import com.qualeria.base.bean.LiveChannelSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道源管理：按顺序逐个尝试频道的源
 */
public class ChannelSourceManager {

    private List<LiveChannelSource> sources = new ArrayList<>();
    private int currentIndex = -1;

    public void setSources(List<LiveChannelSource> sources) {
        this.sources = sources;
        // -1 means no source has been tried yet, so the next non-zero code also starts at 0.
        currentIndex = -1;
    }

    /**
     * 0 从第一个源开始；其它错误码（2 加载失败或超时、3 卡顿、4 播放出错）换下一个源。
     *
     * @return 下一个源的播放策略，没有剩余的源时为 null
     */
    public PlayStrategy switchTo(int errorCode) {
        // With three sources: switchTo(0) gives index 0, switchTo(2) gives 1, switchTo(3) gives 2,
        // and switchTo(4) gives null and leaves the index at 2.
        int next = errorCode == 0 ? 0 : currentIndex + 1;
        if (next >= sources.size()) {
            return null;
        }
        currentIndex = next;
        return new SingleSourceStrategy(sources.get(next));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getSourceCount() {
        return sources.size();
    }
}
