/*
 * Static helpers for network facts: the SIM's mobile network code, this app's and the whole
 * device's traffic byte counters, and whether the active connection is Wi-Fi or mobile.
 */
package com.obmerex.tianyibao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 网络工具
 * 
 */
public final class NetUtil {
	/**
	 * 获取运营商信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetWorkMobile(Context context) {

		// Returns "" whenever the operator string is empty or too short for the two-digit slice.
		String simOperator = "";
		String mnc = "";
		TelephonyManager tel;
		tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		simOperator = tel.getSimOperator();
		Log.d("==sim===", " " + simOperator);
		if (simOperator != null && !simOperator.equals("")) {
			try {
				// The SIM operator string starts with the 3-digit country code, so characters 3 to
				// 4 are the network code. For "46001" this gives "01". A third network-code digit
				// would be dropped.
				mnc = simOperator.substring(3, 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mnc;
	}

	/**
	 * 获取上行流量
	 * 
	 * @return
	 */
	public static long getNetFlowUp() {
		Log.d("===uid===", String.valueOf(android.os.Process.myUid()));
		// Counts bytes sent by this app's uid since boot. TrafficStats returns UNSUPPORTED, which
		// is -1, on devices without counters.
		return TrafficStats.getUidTxBytes(android.os.Process.myUid());
	}

	/**
	 * 获取下行流量
	 * 
	 * @return
	 */
	public static long getNetFlowDown() {
		return TrafficStats.getUidRxBytes(android.os.Process.myUid());
	}

	/**
	 * 获取上行流量(包括Wifi,2G,3G)
	 * 
	 * @return
	 */
	public static long getTotalNetFlowUp() {
		// Covers all interfaces on the device, not just this app.
		return TrafficStats.getTotalTxBytes();
	}

	/**
	 * 获取下行流量(包括Wifi,2G,3G)
	 * 
	 * @return
	 */
	public static long getTotalNetFlowDown() {
		return TrafficStats.getTotalRxBytes();
	}

	/**
	 * 判断是否是WiFi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context) {
		// WIFI/MOBILE
		boolean bConnected = false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Compares the type name instead of a type constant, case-insensitively. No active
			// network gives false.
			if (info != null && "WIFI".equalsIgnoreCase(info.getTypeName())) {
				bConnected = true;
			}
		}

		return bConnected;
	}

	/**
	 * 判断是否是2G/3G/4G
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMob(Context context) {
		// WIFI/MOBILE
		boolean bConnected = false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && "MOBILE".equalsIgnoreCase(info.getTypeName())) {
				bConnected = true;
			}
		}

		return bConnected;
	}
}
