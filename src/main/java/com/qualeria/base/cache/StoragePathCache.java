/*
 * Keeps a numeric device token fetched from the server. When the external storage state matches a
 * decrypted constant, the token is kept through DataStore.saveObject; otherwise, or if that save
 * fails, it goes to DataStore's default store. Loading runs synchronously in the constructor. Both
 * loading and saving push the token into DeviceInfo and initialize EventReporter again. fetchToken
 * sends a request only while no token is held and accepts a reply only if it parses as an Integer.
 */
package com.qualeria.base.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.net.DefaultResponse;
import com.qualeria.base.net.ResultCallback;
import com.qualeria.base.stats.DataStore;
import com.qualeria.base.stats.DeviceInfo;
import com.qualeria.base.stats.EventReporter;

/**
 * 缓存从服务端获取的数字标识，外部存储可用时优先保存在外部存储中
 */
public class StoragePathCache {

    private static StoragePathCache instance;

    /**
     * Null until loaded or fetched; an empty value lets fetchToken request a new one.
     */
    private String deviceToken;

    private StoragePathCache() {
        loadToken();
    }

    public static StoragePathCache getInstance() {
        if (instance == null) {
            synchronized (StoragePathCache.class) {
                if (instance == null) {
                    instance = new StoragePathCache();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the caller thread, unlike saving; any exception, including a failed cast, skips the
     * DeviceInfo update and the EventReporter setup.
     */
    private void loadToken() {
        try {
            // The store is picked by the same storage-state check that saveToken uses.
            if (StringDecryptor.decrypt("").equals(Environment.getExternalStorageState())) {
                deviceToken = (String) DataStore.getObject(BaseApplication.getAppContext(), StringDecryptor.decrypt(""));
            } else {
                deviceToken = (String) DataStore.getData(StringDecryptor.decrypt(""));
            }
            DeviceInfo.getInstance().setDeviceToken(deviceToken);
            EventReporter.initialize(BaseApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveToken() {
        try {
            // DeviceInfo and EventReporter are updated on the caller thread before the token is
            // persisted in the background.
            DeviceInfo.getInstance().setDeviceToken(deviceToken);
            EventReporter.initialize(BaseApplication.getAppContext());
            BaseApplication.getCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 外部存储不可用或保存失败时，改用默认存储
                    boolean doesNotStored = true;
                    if (StringDecryptor.decrypt("").equals(Environment.getExternalStorageState())) {
                        // A false result from saveObject is treated as a failure and leads to the
                        // default store.
                        doesNotStored = !DataStore.saveObject(BaseApplication.getAppContext(),
                                StringDecryptor.decrypt(""), deviceToken);
                    }
                    if (doesNotStored) {
                        DataStore.putData(StringDecryptor.decrypt(""), deviceToken);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchToken() {
        if (TextUtils.isEmpty(deviceToken)) {
            DefaultResponse response = new DefaultResponse() {
                @Override
                public String getUrl() {
                    return UrlConfig.getShopUrl();
                }
            };
            response.setEncrypted(false);
            response.enqueue(String.class, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    // Integer.valueOf serves only as validation: "12345" is accepted, while "abc"
                    // or a number beyond the int range is rejected, printed and ignored.
                    String token = object.toString();
                    boolean validToken = false;
                    try {
                        Integer.valueOf(token);
                        validToken = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (validToken) {
                        deviceToken = token;
                        saveToken();
                    }
                }

                // Errors are ignored; the token stays empty, so a later fetchToken call sends a
                // new request.
                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }
}
