/*
 * Checks the server for a newer app version and downloads its package in the background.
 * checkUpdate requests an AppVersion from the URL returned by UrlConfig.getSocketUrl, and a
 * successful reply leads to downloadUpdate. downloadUpdate tries the alternate URL first and the
 * main URL as a fallback. A finished download stores the version with its local path and posts a
 * ShopUpdateEvent, after which getAppVersion returns it. The released flag, cleared by checkUpdate
 * and set by release, makes any later download callback return without effect.
 */
package com.sydabex.tvshop.core;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.bean.AppVersion;
import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.event.ShopUpdateEvent;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.DownloadManager;
import com.qualeria.base.net.ResultCallback;

import org.greenrobot.eventbus.EventBus;

public class UpdateManager {
    private final String tag = StringDecryptor.decrypt("");
    private AppVersion appVersion;
    private boolean released = false;
    private static UpdateManager instance;

    /**
     * Creates the single instance lazily with double-checked locking; release sets it back to
     * null, so the next call builds a fresh manager.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    private UpdateManager() {

    }

    private DefaultResponse createUrlProvider() {
        return new DefaultResponse() {
            @Override
            public String getUrl() {
                return UrlConfig.getSocketUrl();
            }
        };
    }

    /**
     * Clearing released here lets a check started on this instance deliver results again. Request
     * errors are ignored, so a failed check leaves any earlier appVersion in place.
     */
    public void checkUpdate() {
        released = false;
        DefaultResponse urlProvider = createUrlProvider();
        urlProvider.enqueue(AppVersion.class, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof AppVersion) {
                    downloadUpdate((AppVersion) data);
                }
            }

            @Override
            public void onError(int code, String data) {

            }
        });
    }

    /**
     * Example: with otherUrl set, the first download uses otherUrl. A result of type 3 retries
     * once with url, and a type 2 result from either attempt goes to onDownloaded. With otherUrl
     * empty there is a single attempt on url, and its type 3 branch does nothing. Both attempts
     * pass the version's MD5.
     */
    private void downloadUpdate(AppVersion appVersion) {
        if (appVersion != null) {
            final AppVersion version = appVersion;
            String url;
            if (TextUtils.isEmpty(version.getOtherUrl())) {
                url = version.getUrl();
            } else {
                url = version.getOtherUrl();
            }
            DownloadManager.getInstance().download(url, version.getMd5(), new DownloadManager.DownloadCallback() {
                @Override
                public void onResult(DownloadManager.DownloadResult result) {
                    if (released) {
                        return;
                    }
                    final int resultType = result.getType();
                    if (resultType == 2) {
                        onDownloaded(version, result.getPath());
                    } else if (resultType == 3) {
                        if (!TextUtils.isEmpty(version.getOtherUrl())) {
                            DownloadManager.getInstance().download(version.getUrl(), version.getMd5(), new DownloadManager.DownloadCallback() {
                                @Override
                                public void onResult(DownloadManager.DownloadResult result) {
                                    if (released) {
                                        return;
                                    }
                                    if (result.getType() == 2) {
                                        onDownloaded(version, result.getPath());
                                    } else if (result.getType() == 3) {
                                        //下載失敗
                                    }
                                }
                            });
                        } else {
                            //下載失敗
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty path is ignored, so getAppVersion only ever returns a version that carries a file
     * path.
     */
    private void onDownloaded(AppVersion version, String path) {
        if (released
                || version == null
                || TextUtils.isEmpty(path)) {
            return;
        }
        version.setPath(path);
        this.appVersion = version;
        EventBus.getDefault().post(new ShopUpdateEvent());
    }

    @Nullable
    public AppVersion getAppVersion() {
        return appVersion;
    }

    /**
     * Nulls the singleton, so getInstance afterwards returns a new manager. Callbacks still held
     * by this instance see released and stop.
     */
    public void release() {
        released = true;
        appVersion = null;
        instance = null;
    }
}
