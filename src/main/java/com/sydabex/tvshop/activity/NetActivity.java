/*
 * Base activity that watches network changes only while it is started. A receiver is registered in
 * onStart and removed in onStop. Each broadcast becomes a call to onNetworkStateChanged with the
 * current connectivity from NetworkChecker; subclasses override that hook, which does nothing
 * here.
 */
package com.sydabex.tvshop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.tracking.NetworkChecker;

/**
 * Base activity with network state monitoring
 */
public class NetActivity extends BaseActivity {
	private NetworkChangeReceiver receiver;

	private void registerNetworkReceiver() {
		try {
			this.receiver = new NetworkChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(StringDecryptor.decrypt(""));
			registerReceiver(this.receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterNetworkReceiver() {
		try {
			if (this.receiver != null) {
				unregisterReceiver(this.receiver);
				// Cleared after unregistering, so a repeated onStop does nothing more.
				this.receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	/**
	 * Called when network state changes
	 */
	public void onNetworkStateChanged(boolean connected) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerNetworkReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterNetworkReceiver();
	}

	/**
	 * Broadcast receiver for network state changes
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity is read fresh on each broadcast rather than taken from the intent.
			NetActivity.this.onNetworkStateChanged(NetworkChecker.isConnected(getApplicationContext()));
		}
	}
}
