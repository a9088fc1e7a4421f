/*
 * Downloads files to a path derived from their URL through the FileDownloader library, and skips
 * the network when the file already on disk passes the MD5 check. The shared instance needs init
 * with the Application before any download, because init stores the context used to build paths
 * and configures the library. download either reports completion at once or starts a task whose
 * DownloadListener turns library events into DownloadResult values sent through DownloadCallback.
 * The taskIds map is shared by download and the listener: download adds a URL when it starts a
 * task, and the listener removes it on pause, completion or error.
 */
package com.qualeria.base.net;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.database.NoDatabaseImpl;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.stats.FileUtils;
import com.qualeria.base.stats.Logger;

import java.util.HashMap;

public class DownloadManager {

    /**
     * Stays null until init runs; download passes it to FileUtils.buildFilePath to turn a URL into
     * a local path.
     */
    private Context                 context;
    /**
     * Maps a URL to the id of the task started for it. A URL is present only while its task has
     * not paused, completed or failed, and download uses that presence to decide whether a file at
     * the path is stale.
     */
    private HashMap<String, Integer> taskIds;

    private DownloadManager() {
        taskIds = new HashMap<>();
    }

    /**
     * Creates the shared instance lazily and checks again inside the class lock, so two threads
     * racing here construct it only once.
     */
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

    /**
     * Returns -1 for a null or empty URL without calling the callback. Returns 0 when the existing
     * file matches md5, after calling the callback with completed on the caller's thread; the
     * callback is used without a null check on that path. Otherwise returns the library's task id,
     * and results arrive later through the listener.
     */
    public int download(String url, String md5, DownloadCallback callback) {
        int taskId;
        if (TextUtils.isEmpty(url)) {
            taskId = -1;
        } else {
            String testPath = FileUtils.buildFilePath(context, url);
            // A file already stored at the derived path that passes the MD5 check is reported
            // complete without any network call.
            if (FileUtils.isFileMd5Match(testPath, md5)) {
                callback.onResult(DownloadResult.completed(url, testPath));
                taskId = 0;
            } else {
                // With no task recorded for this URL, whatever sits at the path failed the check
                // and is deleted, so the new task starts clean. With a task recorded, the file is
                // kept because it may be that task's partial output.
                if (!taskIds.containsKey(url)) {
                    Logger.debug(TAG, StringDecryptor.decrypt(""));
                    FileUtils.deleteFile(testPath);
                }
                // The library retries up to 3 times on its own before it reports an error, and
                // each attempt reaches the listener's retry. Every call gets a fresh listener
                // bound to this md5 and callback.
                taskId = FileDownloader.getImpl().create(url).setAutoRetryTimes(3).setPath(testPath)
                        .setListener(new DownloadListener(md5, callback)).start();
                // Only the first id per URL is stored, so a repeated call while a task is running
                // leaves the entry pointing at the original id.
                if (!taskIds.containsKey(url)) {
                    taskIds.put(url, taskId);
                }
            }
        }
        return taskId;
    }

    private static DownloadManager instance;

    private static final String TAG = StringDecryptor.decrypt("");

    /**
     * Converts library events into DownloadResult values. Each instance holds the MD5 to verify
     * against and the caller's callback, and every event handler checks the callback for null.
     */
    private class DownloadListener extends FileDownloadListener {

        private DownloadCallback callback;
        private String           expectedMd5;

        public DownloadListener(String md5, final DownloadCallback callback) {
            super();
            this.expectedMd5 = md5;
            this.callback = callback;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (callback != null)
                callback.onResult(DownloadResult.started(task.getUrl(), task.getPath()));
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The percentage is truncated to an int and sent as soFar out of a fixed total of 100.
            // For example, 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.95, which becomes
            // 99. A totalBytes of 0 or less reports 0 instead of dividing by zero.
            if (callback != null) {
                callback.onResult(DownloadResult.progress(task.getUrl(),
                        totalBytes > 0 ? (int) (soFarBytes * 1.0f / totalBytes * 100.0f) : 0, 100, task.getPath()));
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            // Dropping the URL here means the next download for it treats the partial file as
            // stale, deletes it, and starts over.
            taskIds.remove(task.getUrl());
            if (callback != null) {
                callback.onResult(DownloadResult.aborted(task.getUrl(), task.getPath()));
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // The URL is removed before the check, so a file that fails verification leaves no
            // entry, and the next download deletes it.
            taskIds.remove(task.getUrl());
            if (callback != null) {
                // A finished transfer counts as completed only if its MD5 matches; a mismatch is
                // reported as an error result instead.
                if (FileUtils.isFileMd5Match(task.getPath(), expectedMd5)) {
                    callback.onResult(DownloadResult.completed(task.getUrl(), task.getPath()));
                    Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + task.getPath());
                } else {
                    Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + expectedMd5);
                    callback.onResult(DownloadResult.error(task.getUrl(), task.getPath(),
                            StringDecryptor.decrypt("")));
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + e.toString());
            // The URL is removed as on pause, so a retry through download begins by deleting
            // whatever was partly written.
            taskIds.remove(task.getUrl());
            if (callback != null) {
                callback.onResult(DownloadResult.error(task.getUrl(), task.getPath(), e.toString()));
            }
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
            if (callback != null) {
                // The library's attempt number is carried in the result's errorCode field, next to
                // the exception text.
                callback.onResult(DownloadResult.retrying(task.getUrl(), task.getPath(), e.toString(), retryingTimes));
            }
        }
    }

    /**
     * 下载回调结果
     */
    public static class DownloadResult {

        /**
         * Set by the factory methods below: 0 started, 1 progress, 2 completed, 3 error, 4
         * retrying, 5 aborted; callers branch on getType.
         */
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

        /**
         * For download progress, soFar carries a percentage and total is 100, not byte counts.
         */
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

        /**
         * errorCode holds the retry attempt number, not a failure code.
         */
        public static DownloadResult retrying(String url, String path, String errorMessage, int errorCode) {
            DownloadResult ret = new DownloadResult(4, url, path);
            ret.setErrorCode(errorCode);
            ret.setErrorMessage(errorMessage);
            return ret;
        }

        public static DownloadResult completed(String url, String path) {
            return new DownloadResult(2, url, path);
        }

        /**
         * Private, yet reachable from the enclosing class; only the listener's paused handler uses
         * it.
         */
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

    /**
     * Stores the context for building paths, then sets up the library with a 15 s connect timeout
     * and a 30 s read timeout. NoDatabaseImpl keeps no persistent record of tasks, and commit
     * applies the settings.
     */
    public void init(Application context) {
        this.context = context;
        FileDownloader.setupOnApplicationOnCreate(context).connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                .connectTimeout(15000)
                .readTimeout(30000))).database(new FileDownloadHelper.DatabaseCustomMaker() {
            @Override
            public FileDownloadDatabase customMake() {
                return new NoDatabaseImpl();
            }
        }).commit();

        // Progress events are posted to the UI thread at most every 250 ms. No more than 3 network
        // threads run, so further downloads wait for a free thread.
        FileDownloader.setGlobalPost2UIInterval(250);
        FileDownloader.getImpl().setMaxNetworkThreadCount(3);
    }

}
