/*
 * Receives Wi-Fi state broadcasts for a NetworkStateMonitor. When the Wi-Fi adapter reports
 * enabled, it sets the shared connectionState to WIFICONNECTED, and it passes every state value on
 * to the monitor's callback.
 */
package com.net.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {
	final NetworkStateMonitor monitor;

	WifiStateReceiver(NetworkStateMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int value = intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE);
		
		if(WifiManager.WIFI_STATE_ENABLED == value){
			NetworkStateMonitor.connectionState = NetworkStateMonitor.WIFICONNECTED;
		}
		monitor.callback.onWifiState(value);
	}
}
