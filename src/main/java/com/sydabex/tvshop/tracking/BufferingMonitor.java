/*
 * Turns media player info codes into a stall signal. isStalled returns true once buffering has
 * lasted longer than timeoutMs with no buffering-end or rendering-start code in between.
 */
package com.sydabex.tvshop.tracking;

import android.media.MediaPlayer;

import com.sydabex.tvshop.StringDecryptor;

public class BufferingMonitor {
    private final String tag = StringDecryptor.decrypt("");
    private int bufferStartCount = 0;
    private long bufferStartTime = 0;
    public static int timeoutMs = 5000;

    public void reset() {
        bufferStartCount = 0;
        bufferStartTime = 0;
    }

    /**
     * Example with timeoutMs at 5000: BUFFERING_START at t=0 records the start, and another at
     * t=6000 gives a duration of 6000, above 5000, so it returns true. Only a repeated start code
     * is checked, so one long buffer with no further start codes never returns true.
     */
    public boolean isStalled(int what) {
        boolean needTrigger = false;
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            bufferStartCount++;
            if (bufferStartTime == 0) {
                bufferStartTime = System.currentTimeMillis();
            }
            if (bufferStartTime != 0) {
                long duration = System.currentTimeMillis() - bufferStartTime;
                if (duration > timeoutMs) {
                    //发生卡顿了
                    needTrigger = true;
                }
            }
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            //重置缓冲包计数
            bufferStartTime = 0;
            bufferStartCount = 0;
        }
        return needTrigger;
    }

}
