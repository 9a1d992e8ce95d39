/*
 * Reads the SSID of the current Wi-Fi connection through the application context's WifiManager, so
 * the passed context is not held.
 */
package com.ixralin.app.Util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetUtil {
	/**
	 * 当前连接的Wi-Fi名称, 系统原样返回(可能带引号或为&lt;unknown ssid&gt;)
	 */
	public static String getSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getSSID();
	}
}
