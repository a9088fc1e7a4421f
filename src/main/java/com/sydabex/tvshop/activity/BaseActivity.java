/*
 * Shows an update popup inside a subclass-supplied container and counts started activities across
 * the app, ending the process when the count returns to zero. The popup is built lazily on the
 * view passed to setRootView, and showUpdate does nothing until that view is set. The EventBus
 * subscription lasts only from onStart to onStop, so a ShopUpdateEvent reaches an activity only
 * while it is started. With autoUpdate on, the event reads the version from UpdateManager; with it
 * off, the onUpdateDisabled hook runs. The static counter and updateEnabled flag are shared by
 * every subclass instance.
 */
package com.sydabex.tvshop.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.sydabex.tvshop.App;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.core.UpdateManager;
import com.sydabex.tvshop.popup.UpdatePopup;
import com.qualeria.base.bean.AppVersion;
import com.qualeria.base.cache.MainDataCache;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.event.ShopUpdateEvent;
import com.qualeria.base.stats.Logger;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    //是否显示升级UI，置为false则无论如何都不显示升级信息
    public static boolean updateEnabled = true;
    //判断标准，是否任一Activity处于显示中的状态
    public static int startedActivityCount = 0;
    //是否自动显示升级信息
    private boolean autoUpdate = true;
    //当前界面是否处于前台
    private boolean inForeground = true;
    //渲染升级UI的时候的容器
    private View rootView;
    //升级UI界面
    private UpdatePopup updateDialog;

    public static boolean isAnyActivityStarted() {
        return startedActivityCount > 0;
    }

    /**
     * 显示升级信息
     * @param appVersion 需要升级的版本信息对象
     */
    public void showUpdate(final AppVersion appVersion) {
        // The guards run in order: no container, then background or globally disabled, then a
        // popup already showing; any of these returns without touching the popup.
        if (rootView == null) {
            return;
        }
        //当前界面不在前台，或者全局通知取消显示的情况下，不再处理升级UI
        if (!inForeground || !updateEnabled) {
            return;
        }
        //if the dialog has shown, do nothing
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        if (updateDialog == null) {
            updateDialog = new UpdatePopup((ViewGroup) rootView);
        }
        // showVersion is posted to the container's message queue, so it runs on the UI thread
        // after work already queued there.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                updateDialog.showVersion(appVersion);
            }
        });
    }

    /**
     * 是否自动显示升级消息
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void checkUpdate() {
        // A null version from UpdateManager means there is nothing to offer, so no popup is
        // attempted.
        final AppVersion version = UpdateManager.getInstance().getAppVersion();
        if (version != null) {
            showUpdate(version);
        }
    }

    /**
     * Called instead of checkUpdate when autoUpdate is off; empty here so subclasses can override
     * it.
     */
    public void onUpdateDisabled() {
    }

    public void dismissUpdate() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismissQuietly();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the popup code may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowUpdateEvent(ShopUpdateEvent event) {
        if (autoUpdate) {
            checkUpdate();
        } else {
            this.onUpdateDisabled();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared in onStop, so an event arriving between stop and the next start cannot show the
        // popup.
        inForeground = true;
        startedActivityCount++;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        inForeground = false;
        // An open popup is dismissed before the activity leaves the screen.
        dismissUpdate();
        startedActivityCount--;
        EventBus.getDefault().unregister(this);
        // On the last stop, the popup reference is dropped, updateEnabled is reset and App and
        // UpdateManager are released. Pending data in both caches is applied before System.exit(0)
        // ends the process.
        if (!BaseActivity.isAnyActivityStarted()) {//没有任何页面处于显示中时，释放资源并退出进程
            Logger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            updateDialog = null;
            updateEnabled = true;
            App.release();
            UpdateManager.getInstance().release();
            MainDataCache.getInstance().applyPending();
            ShopDataCache.getInstance().applyPendingData();
            System.exit(0);
        }
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

}
