/*
 * Plays live channels and switches between them from remote keys and event-bus events. The mode
 * field is idle, active or inactive. applyMode resumes playback when active; if nothing resumes,
 * the switcher picks a channel from sourceId and sourceType. When inactive, applyMode stops
 * playback and shows the network tip. onStart and network callbacks move the mode, and onStop
 * releases the players and resets to idle so the next start plays again. parseIntent reads the
 * source type and id through ActivityNavigator.takeExtra, using keys that the intent carries.
 */
package com.sydabex.tvshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.player.LivePlayer;
import com.sydabex.tvshop.popup.ChannelListPopup;
import com.sydabex.tvshop.tracking.NetworkChecker;
import com.sydabex.tvshop.widget.NetTipView;
import com.sydabex.tvshop.widget.ShopAdView;
import com.sydabex.tvshop.widget.VideoView;
import com.qualeria.base.cache.ChannelSwitcher;
import com.qualeria.base.event.ListSwitchEvent;
import com.qualeria.base.event.NextChannelEvent;
import com.qualeria.base.ppcore.PpCoreLauncher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播
 */
public class LiveActivity extends NetActivity {

	private LivePlayer player;
	private VideoView videoView;
	private ShopAdView adView;
	private NetTipView tipView;
	private ChannelListPopup overlay;
	private View rootView;
	private ChannelSwitcher switcher;

	/**
	 * Stays 0 until an intent supplies it; onBackPressed also reads it.
	 */
	private int sourceType;
	private String sourceId;

	/**
	 * The three mode values are only compared with each other; the numbers carry no other meaning
	 * here.
	 */
	private int modeIdle = 1;
	private int modeActive = 2;
	private int modeInactive = 3;

	private int mode = modeIdle;

	private void parseIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.hasExtra(StringDecryptor.decrypt(""))) {
			String fromKey = intent.getStringExtra(StringDecryptor.decrypt(""));
			try {
				// A missing or non-Integer value throws (null unboxing or a bad cast) and falls
				// back to TARGET_VIDEO.
				sourceType = (Integer) ActivityNavigator.takeExtra(fromKey);
			} catch (Exception e) {
				sourceType = ActivityNavigator.TARGET_VIDEO;
				e.printStackTrace();
			}
		}
		if (intent.hasExtra(StringDecryptor.decrypt(""))) {
			String idKey = intent.getStringExtra(StringDecryptor.decrypt(""));
			// When the extra is absent the previous sourceId is kept.
			sourceId = (String) ActivityNavigator.takeExtra(idKey);
		}
	}

	private void applyMode() {
		if (mode == modeActive) {
			tipView.hide();
			boolean playback = player.playCurrentChannel();
			// The channel is only chosen here when the player cannot resume the current one.
			if (!playback) {
				if (TextUtils.isEmpty(sourceId)) {
					switcher.switchToSavedChannel();
				} else {
					// The source code passed is 101 from main, 100 from live, and 0 for any other
					// sourceType.
					int source = 0;
					if (sourceType == ActivityNavigator.TARGET_MAIN) {
						source = 101;
					} else if (sourceType == ActivityNavigator.TARGET_LIVE) {
						source = 100;
					}
					switcher.switchToChannelById(source, sourceId);
				}
			}
		}
		// Checked separately, not as an else, so only active and inactive have effects and idle
		// does nothing.
		if (modeInactive == mode) {
			videoView.stopPlayback();
			tipView.show();
		}
	}

	private void initViews() {
		// Launched before any view or player is set up.
		PpCoreLauncher.launch(this);
		rootView = findViewById(R.id.rootView);
		videoView = (VideoView) findViewById(R.id.videoView);
		adView = (ShopAdView) findViewById(R.id.shopAdView);
		tipView = (NetTipView) findViewById(R.id.netTipView);
		player = new LivePlayer();
		player.setVideoView(videoView);

		switcher = new ChannelSwitcher();
		setRootView(rootView);
		tipView.setNetTipListener(new NetTipView.NetTipListener() {
			@Override
			public void onRetry() {
				// Retry feeds the current connectivity through the same transition logic; if still
				// offline and already inactive, nothing changes.
				onNetworkStateChanged(NetworkChecker.isNetworkAvailable(LiveActivity.this)); // 有无网络
			}

			@Override
			public void onBack() {
				finish();
			}
		});
	}

	@Override
	public void onNetworkStateChanged(boolean connected) {
		if (connected) {
			// Applying only on a change stops repeated notifications from restarting playback.
			if (mode != modeActive) {
				mode = modeActive;
				applyMode();
			}
		} else {
			if (mode != modeInactive) {
				mode = modeInactive;
				applyMode();
			}
		}
	}

	public void showChannelList() {
		if (switcher == null) {
			return;
		}
		// The popup is created on first use and reused after that.
		if (overlay == null) {
			overlay = new ChannelListPopup((ViewGroup) rootView);
		}
		int[] position = switcher.getChannelPosition();
		// Without a channel position no list is shown.
		if (null != position) {
			overlay.showAt(position[0], position[1]);
		}
	}

	@Override
	public void onBackPressed() {
		// Opens main before the default back handling finishes this screen.
		if (sourceType == ActivityNavigator.TARGET_MAIN) {
			ActivityNavigator.openMain(this, null, ActivityNavigator.TARGET_VIDEO);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		initViews();
		// Runs before onStart, so sourceId and sourceType are set before applyMode first picks a
		// channel.
		parseIntent(getIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)) {
			showChannelList();
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DPAD_UP == keyCode) {
			if (null != switcher) {
				// UP moves to the next channel and DOWN to the previous, both with 103.
				switcher.switchToNext(103);
			}
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
			if (null != switcher) {
				switcher.switchToPrevious(103);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only updates the source fields; no channel is switched until applyMode runs again.
		parseIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		player.register();
		adView.startAd();
		if (NetworkChecker.isNetworkAvailable(this)) {
			if (mode != modeActive) {
				mode = modeActive;
				applyMode();
			}
		} else {
			// Set and applied even when already inactive, so playback is stopped on every offline
			// start.
			mode = modeInactive;
			applyMode();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes onStart: stops the ad, releases the video view, unregisters and releases the
		// players.
		adView.stopAd();
		videoView.release();
		player.unregister();
		player.releasePlayers();
		// 播放已释放，回来时重新播放
		mode = modeIdle;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSwitchEvent(ListSwitchEvent e) {
		if (switcher == null) {
			return;
		}
		// Events without a channel are ignored.
		if (e.getLiveChannel() == null) {
			return;
		}
		switcher.switchToChannel(e.getFrom(), e.getLiveChannel());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNextChannelEvent(NextChannelEvent e) {
		if (switcher != null) {
			// Same switch as the UP key.
			switcher.switchToNext(103);
		}
	}

}
