/*
 * Stand-in for the file downloader library's download task: a URL, the target file, the number of
 * retries after a failure and the listener. q runs it.
 */
package com.liulishuo.filedownloader;

public class a_2 {

    final String url;
    String path;
    int retries;
    i listener;
    int soFar;
    int total = -1;

    a_2(String url) {
        this.url = url;
    }

    /** Times to try again after a failure. */
    public a_2 a(int times) {
        retries = times;
        return this;
    }

    /** The target file. */
    public a_2 a(String path) {
        this.path = path;
        return this;
    }

    public a_2 a(i listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the download on a worker thread; returns the task's id. */
    public int c() {
        return q.a().start(this);
    }

    public String e() {
        return url;
    }

    public String h() {
        return path;
    }
}
