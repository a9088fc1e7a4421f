/*
 * Loading screen that waits for main and shop data, then routes the launch intent to one target
 * screen and finishes. dispatchIntent takes an intent once per start and stores it in
 * pendingIntent. If stored data is already valid it routes at once; otherwise the loading panel
 * stays up until MainDataLoadEndEvent arrives. handleIntent reads the kind extra and opens main,
 * video, a good class or live, while the finished flag blocks a second route. Reconnecting
 * restarts App and dispatches the latest intent, and a failed load shows the error panel and
 * checks for updates again.
 */
package com.sydabex.tvshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sydabex.tvshop.App;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.widget.NetTipView;
import com.sydabex.tvshop.widget.ShopLoadingView;
import com.qualeria.base.bean.ShopGood;
import com.qualeria.base.cache.MainDataCache;
import com.qualeria.base.cache.ShopDataCache;
import com.qualeria.base.event.MainDataLoadEndEvent;
import com.qualeria.base.event.MainDataLoadingEvent;
import com.qualeria.base.stats.DeviceInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加载中，显示版本信息，并处理外部跳转
 */
public class LoadingActivity extends NetActivity implements NetTipView.NetTipListener {

	/**
	 * Compared against the intent's action and its kind extra in handleIntent.
	 */
	private static final String ACTION_LAUNCH = StringDecryptor.decrypt("");
	private static final String KIND_HOME = StringDecryptor.decrypt("");
	private static final String KIND_GOOD = StringDecryptor.decrypt("");
	private static final String KIND_CATEGORY = StringDecryptor.decrypt("");
	private static final String KIND_SEARCH = StringDecryptor.decrypt("");
	private ShopLoadingView loadingView;
	private NetTipView netTipView;
	private View rootView;
	private View errorPanel;
	private View loadingPanel;
	private TextView versionText;
	private TextView progressText;
	private TextView errorText;
	/**
	 * Set once a route is taken; blocks further routing until onStart clears it.
	 */
	private boolean finished;
	/**
	 * Lets dispatchIntent accept one intent per visible period.
	 */
	private boolean handled = false;
	/**
	 * Latest intent from onNewIntent; used ahead of getIntent when the network returns.
	 */
	private Intent newIntent;
	/**
	 * Intent waiting for data; cleared when a route is taken.
	 */
	private Intent pendingIntent;
	/**
	 * True after a failed load, so onUpdateDisabled checks for updates again.
	 */
	private boolean showError = false;

	private void finishWithResult(int target, String wxcode) {
		// Guards against opening main twice.
		if (finished) {
			return;
		}
		ActivityNavigator.openMain(this, wxcode, target);
		finish();
		finished = true;
	}

	private void handleIntent(Intent intent) {
		Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
		if (finished) {
			return;
		}
		// Returns without clearing pendingIntent, so the load-end event can route it later.
		if (!MainDataCache.getInstance().hasData() || !ShopDataCache.getInstance().hasClazzData()) {
			// 没有数据，不能处理
			Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
			return;
		}
		// An intent without the launch action or the kind extra opens main with the video target.
		// A null pendingIntent from the load-end event also ends here.
		if (intent == null || TextUtils.isEmpty(intent.getAction()) || !ACTION_LAUNCH.equals(intent.getAction())
				|| !intent.hasExtra(StringDecryptor.decrypt(""))) {
			Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
			pendingIntent = null;
			finishWithResult(ActivityNavigator.TARGET_VIDEO, null);
			return;
		}
		Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
		String targetKind = intent.getStringExtra(StringDecryptor.decrypt(""));
		String wxcode = null;

		if (KIND_HOME.equals(targetKind)) {
			if (intent.hasExtra(StringDecryptor.decrypt(""))) {
				wxcode = intent.getStringExtra(StringDecryptor.decrypt(""));
			}
			finishWithResult(ActivityNavigator.TARGET_MAIN, wxcode);
			pendingIntent = null;
			finish();
		} else if (KIND_GOOD.equals(targetKind)) {
			String id = intent.getStringExtra(StringDecryptor.decrypt(""));
			if (intent.hasExtra(StringDecryptor.decrypt(""))) {
				wxcode = intent.getStringExtra(StringDecryptor.decrypt(""));
			}
			ShopGood good = ShopDataCache.getInstance().findGood(id);
			// An unknown good id falls back to main.
			if (good == null) {
				finishWithResult(ActivityNavigator.TARGET_MAIN, null);
			} else {
				ActivityNavigator.openVideo(this, ActivityNavigator.TARGET_MAIN, good, wxcode);
				pendingIntent = null;
				finish();
				finished = true;
			}
		} else if (KIND_CATEGORY.equals(targetKind)) {
			String kind = null;
			if (intent.hasExtra(StringDecryptor.decrypt(""))) {
				kind = intent.getStringExtra(StringDecryptor.decrypt(""));
			}
			if (intent.hasExtra(StringDecryptor.decrypt(""))) {
				wxcode = intent.getStringExtra(StringDecryptor.decrypt(""));
			}
			// kind stays null when its extra is missing.
			ActivityNavigator.openGoodClazz(this, ActivityNavigator.TARGET_MAIN, kind, wxcode);
			pendingIntent = null;
			finish();
			finished = true;
		} else if (KIND_SEARCH.equals(targetKind)) {
			if (intent.hasExtra(StringDecryptor.decrypt(""))) {
				wxcode = intent.getStringExtra(StringDecryptor.decrypt(""));
			}
			// The search kind opens the live screen with main as its source.
			ActivityNavigator.openLive(this, ActivityNavigator.TARGET_MAIN, wxcode);
			pendingIntent = null;
			finish();
			finished = true;
		} else { // 未知目标，转到主页
			Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
			pendingIntent = null;
			finishWithResult(ActivityNavigator.TARGET_VIDEO, null);
		}
	}

	public void dispatchIntent(Intent intent) {
		if (handled || finished || null == intent) {
			return;
		}
		handled = true;
		// With valid stored data the intent is routed now; it is still kept as pending in case
		// handleIntent returns early for missing data.
		if (MainDataCache.getInstance().hasStoredData() && ShopDataCache.getInstance().isVersionValid()) {
			// 有历史数据，可以先立即处理，然后监听，等待数据更新的时候再接着处理
			pendingIntent = intent;
			handleIntent(intent);
		} else {
			// 没有历史数据记录，先等待数据更新事件
			loadingPanel.setVisibility(View.VISIBLE);
			// The error panel is hidden while the loading panel shows.
			errorPanel.setVisibility(View.GONE);
			pendingIntent = intent;
		}

	}

	@Override
	public void onRetry() {
		// Restarts App's work; the panels are left unchanged.
		App.release();
		App.start();
	}

	@Override
	public void onNetworkStateChanged(boolean connected) {
		if (connected) {
			App.release();
			App.start();
			netTipView.hide();
			errorPanel.setVisibility(View.GONE);
			// A newer intent from onNewIntent wins over the one that started the screen.
			dispatchIntent(null == newIntent ? getIntent() : newIntent);
		} else {
			netTipView.show();
		}
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onUpdateDisabled() {
		// Update checks are only repeated after a failed load.
		if(showError) {
			checkUpdate();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading2);
		rootView = findViewById(R.id.rootView);
		loadingView = (ShopLoadingView) findViewById(R.id.gifView);
		netTipView = (NetTipView) findViewById(R.id.netTipView);

		loadingPanel = findViewById(R.id.layoutLoading);
		errorPanel = findViewById(R.id.layoutError);

		versionText = (TextView) findViewById(R.id.tvVersion);
		progressText = (TextView) findViewById(R.id.tvProgress);
		errorText = (TextView) findViewById(R.id.tvError);

		setRootView(rootView);
		versionText.setText(StringDecryptor.decrypt("") + DeviceInfo.getInstance().getVersionName());
		setAutoUpdate(false);
		netTipView.setNetTipListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		newIntent = intent;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resetting the flags lets a restarted screen route again.
		finished = false;
		handled = false;
		showError = false;
		loadingView.startLoading();
	}

	@Override
	protected void onStop() {
		super.onStop();
		errorPanel.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.GONE);
		// Setting both flags makes events that arrive after stop do nothing.
		finished = true;
		handled = true;
		showError = false;
		loadingView.stopLoading();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateEvent(MainDataLoadEndEvent e) {
		Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
		if (!e.isSucc()) {
			String msg = e.getMsg();
			// The failure message from the event is shown on the error panel.
			errorText.setText(msg);
			loadingPanel.setVisibility(View.GONE);
			errorPanel.setVisibility(View.VISIBLE);
			showError = true;
			checkUpdate();// 再次更新检测
		} else {
			// 数据加载完成后，根据pendingIntent中的内容处理，启动新的页面
			if (MainDataCache.getInstance().hasUsableData() && ShopDataCache.getInstance().hasAnyData()) {
				// handleIntent checks its own, different data conditions before routing.
				handleIntent(pendingIntent);
			} else {
				Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateEvent(MainDataLoadingEvent e) {
		// Progress comes from a static getter, not from the event instance.
		progressText.setText(MainDataLoadingEvent.getProgress());
	}
}
