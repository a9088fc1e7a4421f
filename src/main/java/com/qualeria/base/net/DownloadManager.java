package com.qualeria.base.net;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.q;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.stats.FileUtils;
import com.qualeria.base.stats.Logger;

import java.util.HashMap;

public class DownloadManager {

    private Context                 context;
    private HashMap<String, Integer> taskIds;

    private DownloadManager() {
        taskIds = new HashMap<>();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public int download(String url, String md5, DownloadCallback callback) {
        int taskId;
        if (TextUtils.isEmpty(url)) {
            taskId = -1;
        } else {
            String testPath = FileUtils.buildFilePath(context, url);
            if (FileUtils.isFileMd5Match(testPath, md5)) {
                callback.onResult(DownloadResult.completed(url, testPath));
                taskId = 0;
            } else {
                if (!taskIds.containsKey(url)) {
                    Logger.debug(TAG, StringDecryptor.decrypt(""));
                    FileUtils.deleteFile(testPath);
                }
                taskId = q.a().a(url).a(3).a(testPath)
                        .a(new DownloadListener(md5, callback)).c();
                if (!taskIds.containsKey(url)) {
                    taskIds.put(url, taskId);
                }
            }
        }
        return taskId;
    }

    private static DownloadManager instance;

    private static final String TAG = StringDecryptor.decrypt("");

    private class DownloadListener extends i {

        private DownloadCallback callback;
        private String           expectedMd5;

        public DownloadListener(String md5, final DownloadCallback callback) {
            super();
            this.expectedMd5 = md5;
            this.callback = callback;
        }

        @Override
        protected void a(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            if (callback != null)
                callback.onResult(DownloadResult.started(task.e(), task.h()));
        }

        @Override
        protected void b(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            if (callback != null) {
                callback.onResult(DownloadResult.progress(task.e(),
                        totalBytes > 0 ? (int) (soFarBytes * 1.0f / totalBytes * 100.0f) : 0, 100, task.h()));
            }
        }

        @Override
        protected void c(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            taskIds.remove(task.e());
            if (callback != null) {
                callback.onResult(DownloadResult.aborted(task.e(), task.h()));
            }
        }

        @Override
        protected void d(com.liulishuo.filedownloader.a_2 task) {

        }

        @Override
        protected void c(com.liulishuo.filedownloader.a_2 task) {
            taskIds.remove(task.e());
            if (callback != null) {
                if (FileUtils.isFileMd5Match(task.h(), expectedMd5)) {
                    callback.onResult(DownloadResult.completed(task.e(), task.h()));
                    Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + task.h());
                } else {
                    Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + expectedMd5);
                    callback.onResult(DownloadResult.error(task.e(), task.h(),
                            StringDecryptor.decrypt("")));
                }
            }
        }

        @Override
        protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + e.toString());
            taskIds.remove(task.e());
            if (callback != null) {
                callback.onResult(DownloadResult.error(task.e(), task.h(), e.toString()));
            }
        }

        @Override
        protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e, int retryingTimes, int soFarBytes) {
            if (callback != null) {
                callback.onResult(DownloadResult.retrying(task.e(), task.h(), e.toString(), retryingTimes));
            }
        }
    }

    /**
     * 下载回调结果
     */
    public static class DownloadResult {

        private int    type;
        private String url;
        private int soFar;
        private int total;
        private String path;
        private String errorMessage;
        private int    errorCode;

        public DownloadResult(int type, String url, String path) {
            this.type = type;
            this.url = url;
            this.path = path;
        }

        public static DownloadResult progress(String url, int soFar, int total, String path) {
            DownloadResult ret = new DownloadResult(1, url, path);
            ret.setSoFar(soFar);
            ret.setTotal(total);
            return ret;
        }

        public static DownloadResult started(String url, String path) {
            return new DownloadResult(0, url, path);
        }

        public static DownloadResult error(String url, String path, String errorMessage) {
            DownloadResult ret = new DownloadResult(3, url, path);
            ret.setErrorMessage(errorMessage);
            return ret;
        }

        public static DownloadResult retrying(String url, String path, String errorMessage, int errorCode) {
            DownloadResult ret = new DownloadResult(4, url, path);
            ret.setErrorCode(errorCode);
            ret.setErrorMessage(errorMessage);
            return ret;
        }

        public static DownloadResult completed(String url, String path) {
            return new DownloadResult(2, url, path);
        }

        private static DownloadResult aborted(String url, String path) {
            return new DownloadResult(5, url, path);
        }

        public int getType() {
            return type;
        }

        public void setSoFar(int soFar) {
            this.soFar = soFar;
        }

        public String getPath() {
            return path;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString() {
            return StringDecryptor.decrypt("") + type + StringDecryptor.decrypt("") + url + '\''
                    + StringDecryptor.decrypt("") + soFar + StringDecryptor.decrypt("") + total
                    + StringDecryptor.decrypt("") + path + '\''
                    + StringDecryptor.decrypt("") + errorMessage + '\'' + StringDecryptor.decrypt("") + errorCode + '}';
        }

    }

    public interface DownloadCallback {
        void onResult(DownloadResult result);
    }

    public void init(Application context) {
        this.context = context;
        q.a(context).a(new com.liulishuo.filedownloader.a.c.b(new com.liulishuo.filedownloader.a.c.a()
                .b(15000)
                .a(30000))).a(new com.liulishuo.filedownloader.e.c.c_2() {
            @Override
            public com.liulishuo.filedownloader.b.a a() {
                return new com.liulishuo.filedownloader.b.b();
            }
        }).a();

        q.a(250);
        q.a().b(3);
    }

}
