/*
 * Tracks whether Wi-Fi or mobile data last came up and forwards every raw state change to a
 * StateCallback. Mobile data changes arrive through this PhoneStateListener once listenDataState
 * is called. Wi-Fi changes arrive through a WifiStateReceiver once registerWifiReceiver is called.
 */
package com.net.download;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class NetworkStateMonitor extends PhoneStateListener {
	public static final int WIFICONNECTED = 1;
	public static final int MOBILECONNECTED = 2;
	public static final int NOCONNECTED = 0;

	/**
	 * This value is static and shared with WifiStateReceiver. It only ever moves to a connected
	 * value; disconnect states reach the callback without changing it.
	 */
	public static int connectionState = NOCONNECTED;
	/**
	 * Must be non-null, because both listeners call it on every change.
	 */
	StateCallback callback;
	private Context context;
	private WifiStateReceiver wifiReceiver;

	public NetworkStateMonitor(Context context, StateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public final void registerWifiReceiver() {
		wifiReceiver = new WifiStateReceiver(this);
		IntentFilter wifiFilter = new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(wifiReceiver, wifiFilter);
	}

	/**
	 * 获取移动网络状态
	 */
	public final void listenDataState(TelephonyManager telephonyManager) {
		telephonyManager.listen(this, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
	}

	/**
	 * Callback invoked when the mobile data connection state changes.
	 * 
	 * @param state
	 *            `TelephonyManager.DATA_DISCONNECTED`, `TelephonyManager.DATA_CONNECTING`, `TelephonyManager.DATA_CONNECTED`, `TelephonyManager.DATA_SUSPENDED`
	 */
	@Override
	public final void onDataConnectionStateChanged(int state) {
		if(TelephonyManager.DATA_CONNECTED == state){
			connectionState = MOBILECONNECTED;
		}
		callback.onDataConnection(state);
		super.onDataConnectionStateChanged(state);
	}
}
