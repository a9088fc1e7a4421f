/*
 * Wraps each OkHttp call: logs the method, URL and headers, passes the request on, then logs the
 * status, message, URL, elapsed milliseconds and the start of the answer's body.
 */
package com.qualeria.base.compont;

import com.qualeria.base.stats.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each HTTP request and its answer through Logger.
 */
public class LoggingInterceptor implements Interceptor {

    public enum Level {
        ALL
    }

    private static final String TAG = LoggingInterceptor.class.getSimpleName();

    private Level level;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug(TAG, "--> " + request.method() + ' ' + request.url() + ' ' + request.headers());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division: 1,999,999 ns logs as 1 ms.
        long tookMs = (System.nanoTime() - start) / 1000000;
        // peekBody copies at most 4096 bytes without consuming the body, so the caller can still
        // read the whole answer.
        Logger.debug(TAG, "<-- " + response.code() + ' ' + response.message() + ' ' + request.url()
                + " (" + tookMs + "ms) " + response.peekBody(4096).string());
        return response;
    }
}
