/*
 * Receives raw mobile-data and Wi-Fi state values from NetworkStateMonitor.
 */
package com.net.download;

/**
 * Networks 状态监听
 */
public interface StateCallback {
	void onDataConnection(int state);
	void onWifiState(int state);

}
