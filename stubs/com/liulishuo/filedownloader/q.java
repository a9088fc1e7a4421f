/*
 * Stand-in for the file downloader library's downloader: it downloads a task's URL to its target
 * file over HTTP (okhttp) on a pool of worker threads, tries again as often as the task says, and
 * calls the task's listener on the main thread.
 */
package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.e.c.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class q {

    private static q instance;
    private static int progressInterval = 10;

    private com.liulishuo.filedownloader.a.c.b connections =
            new com.liulishuo.filedownloader.a.c.b(new com.liulishuo.filedownloader.a.c.a());
    private com.liulishuo.filedownloader.b.a record = new com.liulishuo.filedownloader.b.b();
    private ExecutorService workers = Executors.newFixedThreadPool(3);
    private final AtomicInteger ids = new AtomicInteger();

    public static synchronized q a() {
        if (instance == null) {
            instance = new q();
        }
        return instance;
    }

    /** Set-up: the connection maker and the task record, applied by Maker.a(). */
    public static Maker a(Context context) {
        return new Maker();
    }

    /** Least time between two progress calls of a task, in milliseconds. */
    public static void a(int intervalMillis) {
        progressInterval = intervalMillis;
    }

    /** Number of downloads that run at once. */
    public void b(int threads) {
        workers.shutdown();
        workers = Executors.newFixedThreadPool(threads);
    }

    public a_2 a(String url) {
        return new a_2(url);
    }

    int start(final a_2 task) {
        if (!record.a(task.path)) {
            post(new Runnable() {
                @Override
                public void run() {
                    task.listener.d(task);
                }
            });
        } else {
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    download(task);
                }
            });
        }
        return ids.incrementAndGet();
    }

    private void download(final a_2 task) {
        post(new Runnable() {
            @Override
            public void run() {
                task.listener.a(task, 0, -1);
            }
        });
        for (int attempt = 1; ; attempt++) {
            try {
                write(task);
                record.b(task.path);
                post(new Runnable() {
                    @Override
                    public void run() {
                        task.listener.c(task);
                    }
                });
                return;
            } catch (final Exception e) {
                final int times = attempt, soFar = task.soFar;
                final boolean last = attempt > task.retries;
                if (last) {
                    record.b(task.path);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (last) {
                            task.listener.a(task, e);
                        } else {
                            task.listener.a(task, e, times, soFar);
                        }
                    }
                });
                if (last) {
                    return;
                }
            }
        }
    }

    private void write(final a_2 task) throws IOException {
        Request request = new Request.Builder().url(task.url).build();
        try (Response response = connections.a().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + task.url);
            }
            ResponseBody body = response.body();
            task.soFar = 0;
            task.total = (int) body.contentLength();
            File file = new File(task.path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long last = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    task.soFar += n;
                    long now = System.currentTimeMillis();
                    if (now - last >= progressInterval) {
                        last = now;
                        final int soFar = task.soFar, total = task.total;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                task.listener.b(task, soFar, total);
                            }
                        });
                    }
                }
            }
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Set-up of the downloader, applied by a(). */
    public static class Maker {
        private com.liulishuo.filedownloader.a.c.b connections;
        private c_2 recordMaker;

        public Maker a(com.liulishuo.filedownloader.a.c.b connections) {
            this.connections = connections;
            return this;
        }

        public Maker a(c_2 recordMaker) {
            this.recordMaker = recordMaker;
            return this;
        }

        public void a() {
            q downloader = q.a();
            if (connections != null) {
                downloader.connections = connections;
            }
            if (recordMaker != null) {
                downloader.record = recordMaker.a();
            }
        }
    }
}
