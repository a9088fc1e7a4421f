/*
 * Stand-in for the file downloader library's connection maker: builds the okhttp client that
 * downloads with the given settings.
 */
package com.liulishuo.filedownloader.a.c;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class b {

    private final OkHttpClient client;

    public b(a settings) {
        client = new OkHttpClient.Builder()
                .connectTimeout(settings.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(settings.readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public OkHttpClient a() {
        return client;
    }
}
