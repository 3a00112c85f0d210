/*
 * Reports whether the device has network access. An enabled Wi-Fi radio alone counts as true, even
 * without a connection. Otherwise it asks the connectivity service for an active connected
 * network, and returns false when the service or network is missing.
 */
package com.ixdarel.android.esd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetCheck {
	public static Boolean checkNet(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			return true;
		} else {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo infor = connManager.getActiveNetworkInfo();
				if (infor != null && infor.isConnected()) {
					return true;
				}
			}
			return false;
		}
	}
}
