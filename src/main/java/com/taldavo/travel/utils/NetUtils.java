/*
 * Checks whether the device has a connected active network, and when it has none, shows the
 * network error toast before answering false.
 */
package com.taldavo.travel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

	/** 有网络返回 true；没有网络时提示并返回 false */
	public static boolean isConnectedMsg(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		MyToast.showNetError(context);
		return false;
	}
}
