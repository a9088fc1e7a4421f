/*
 * Stand-in for the file downloader library's connection settings (used by DownloadManager.init):
 * the connect and read time-outs of the HTTP connection, in milliseconds.
 */
package com.liulishuo.filedownloader.a.c;

public class a {

    int connectTimeout = 15000;
    int readTimeout = 15000;

    public a b(int millis) {
        connectTimeout = millis;
        return this;
    }

    public a a(int millis) {
        readTimeout = millis;
        return this;
    }
}
