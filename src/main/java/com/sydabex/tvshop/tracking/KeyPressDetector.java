/*
 * Detects rapid repeats of one key. registerKey returns true once the first key seen has been
 * pressed maxCount times within windowMs of that first press.
 */
package com.sydabex.tvshop.tracking;

import android.os.SystemClock;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.stats.Logger;

public class KeyPressDetector {
    private final String tag = StringDecryptor.decrypt("");
    private int windowMs = 5000;
    private int maxCount = 6;
    private int count = 0;
    private long key = 0;

    private long startTime = 0;
    private boolean started = false;

    public KeyPressDetector() {

    }

    public void reset() {
        started = false;
        key = 0;
        count = 0;
    }

    /**
     * Example with the defaults: six presses of key K within 5000 ms return true on the sixth and
     * keep returning true until the window ends. Other keys pressed in between are not counted.
     * The first call after the window resets the state, is not counted and returns false; the call
     * after that starts a new window.
     */
    public boolean registerKey(long k) {
        //键相等，就累加
        if (!started) {
            //开始计时
            started = true;
            key = k;
            startTime = SystemClock.elapsedRealtime();
        }

        long elapsed = SystemClock.elapsedRealtime() - startTime;

        if (elapsed <= windowMs) {
            if (key == k) {
                count++;
            }
            Logger.debug(tag, StringDecryptor.decrypt("") + count + StringDecryptor.decrypt("") + elapsed);

            if (count >= maxCount) {
                //如果计数大于5，就是连点检测成功
                return true;
            }


        }
        if (elapsed > windowMs) {
            //超时
            reset();
        }
        return false;
    }

}
