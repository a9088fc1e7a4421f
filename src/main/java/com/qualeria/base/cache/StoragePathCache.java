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

    private String storagePath;

    private StoragePathCache() {
        loadPath();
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

    private void loadPath() {
        try {
            if (StringDecryptor.decrypt("").equals(Environment.getExternalStorageState())) {
                storagePath = (String) DataStore.getObject(BaseApplication.getAppContext(), StringDecryptor.decrypt(""));
            } else {
                storagePath = (String) DataStore.getData(StringDecryptor.decrypt(""));
            }
            DeviceInfo.getInstance().setDeviceToken(storagePath);
            EventReporter.initialize(BaseApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePath() {
        try {
            DeviceInfo.getInstance().setDeviceToken(storagePath);
            EventReporter.initialize(BaseApplication.getAppContext());
            BaseApplication.getCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 外部存储不可用或保存失败时，改用默认存储
                    boolean doesNotStored = true;
                    if (StringDecryptor.decrypt("").equals(Environment.getExternalStorageState())) {
                        doesNotStored = !DataStore.saveObject(BaseApplication.getAppContext(),
                                StringDecryptor.decrypt(""), storagePath);
                    }
                    if (doesNotStored) {
                        DataStore.putData(StringDecryptor.decrypt(""), storagePath);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchPath() {
        if (TextUtils.isEmpty(storagePath)) {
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
                    String path = object.toString();
                    boolean validPath = false;
                    try {
                        Integer.valueOf(path);
                        validPath = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (validPath) {
                        storagePath = path;
                        savePath();
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }
}
