/*
 * Reports connectivity from the active network. The static checks answer only whether it is
 * connected, while an instance holding the application context returns the network type.
 */
package com.pc.android.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {
	private final Context context;

	private NetworkUtils(Context context) {
		this.context = context;
	}

	public static NetworkUtils getInstance(Context context) {
		return new NetworkUtils(context.getApplicationContext());
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean hasNetwork(Context context) {
		// Gives the same answer as isNetworkConnected.
		return isNetworkConnected(context);
	}

	/**
	 * 当前网络的类型(ConnectivityManager.TYPE_*)，无网络时为 -1
	 */
	public int getNetworkType() {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected also gives -1, for example while it is still
		// connecting.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
