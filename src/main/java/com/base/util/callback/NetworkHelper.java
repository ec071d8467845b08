/*
 * Reports whether the device has a connected active network, and of what kind, by reading
 * ConnectivityManager on each call. The instance methods only forward to the static isAvailable
 * with the stored context, and getOperator asks TelephonyManager through the application instance.
 */
package com.base.util.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.base.BaseApplication;

/**
 * 网络状态
 */
public class NetworkHelper {
	/** getNetworkType: no connection, Wi-Fi, any other connection. */
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;

	private final Context context;

	public NetworkHelper(Context context) {
		this.context = context;
	}

	public boolean isNetworkConnected() {
		return isAvailable(context);
	}

	public boolean isAvailable() {
		return isAvailable(context);
	}

	public boolean isNetworkAvailable() {
		return isAvailable(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isAvailable(context);
	}

	public static boolean isAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that exists but is still connecting or has dropped counts as none, as it does
		// in isAvailable.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Only TYPE_WIFI maps to Wi-Fi, so Ethernet or a VPN also reports NETWORK_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	/**
	 * The SIM operator's name, "" when there is none.
	 */
	public static String getOperator() {
		TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, which callers treat as no network instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
