/*
 * Reports the active connection as a short lowercase string: empty when nothing is connected,
 * "wifi" for Wi-Fi, otherwise the network's extra info (an access point name) or, if that is null,
 * its type name.
 */
package com.fennelin.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fennelin.ReaderApplication;

/** 网络连接工具类 */
public class ConnectManagerHelper {

	/**
	 * 当前连接方式: wifi,或移动网络的接入点名称(cmwap, cmnet, uniwap, ctwap...),无连接时返回""
	 */
	public static String getCurrentConnectString() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ReaderApplication.instance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		if (null == activeNetInfo || !activeNetInfo.isConnected()) {
			return "";
		}
		if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = activeNetInfo.getExtraInfo();
		// When extra info is null the type name is lowercased instead, so "MOBILE" becomes
		// "mobile".
		return String.valueOf(apn == null ? activeNetInfo.getTypeName() : apn).toLowerCase();
	}
}
