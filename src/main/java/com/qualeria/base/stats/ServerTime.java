/*
 * Keeps one offset between the server and device clocks in a volatile field, shared by every call.
 */
package com.qualeria.base.stats;

import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's clock: initTimeSync asks the server for its time (milliseconds) and keeps the
 * difference to the device's clock; formatTime gives the server's day as digits only (yyyyMMdd),
 * as the history reads it back as a number.
 */
public class ServerTime {

    private static volatile long offset = 0;

    public static void initTimeSync() {
        DefaultResponse response = new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getPayUrl();
            }
        };
        response.enqueue(Long.class, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // A server time of 1,000,600,000 against a device time of 1,000,000,000 gives an
                // offset of 600,000, ten minutes ahead; on error the offset stays as it was, which
                // is 0 before any success.
                offset = (Long) o - System.currentTimeMillis();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    public static String formatTime() {
        // Formats in the device's time zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + offset));
    }
}
