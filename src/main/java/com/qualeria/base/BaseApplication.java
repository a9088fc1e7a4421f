/*
 * Holds process-wide objects in static fields for the other modules: the application context, a
 * handler on the main looper and one cached thread pool. onCreate stores the context, so
 * getAppContext returns null until the Application has been created, and initModules runs the
 * screen, download and URL setup in that order.
 */
package com.qualeria.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualeria.base.cache.UrlConfig;
import com.qualeria.base.net.DownloadManager;
import com.qualeria.base.widget.ScreenAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application of the base library: the app context, the main-thread handler and the shared thread
 * pool for every module.
 */
public class BaseApplication extends Application {

    /** Set once the player's native libraries have been loaded. */
    public static boolean ready = false;

    private static Context appContext;
    /**
     * Built when the class loads; because it is bound to the main looper, anything posted here
     * runs on the UI thread, whatever thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes threads as needed and reuses idle ones, so jobs from ImageLoader,
     * ChannelAdCache and the rest never wait in a queue.
     */
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ExecutorService getCachedThreadPool() {
        return cachedThreadPool;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Sets up the modules that need it before their first use: the screen scale (the layouts'
     * sizes are for 1920x1080), the downloader and the URL environment (statistics start with the
     * device token, in StoragePathCache).
     */
    protected void initModules() {
        ScreenAdapter.getInstance().init(this, 1920, 1080);
        DownloadManager.getInstance().init(this);
        UrlConfig.loadEnvironment();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
