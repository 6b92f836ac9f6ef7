/*
 * Decides whether any network connection is usable, looking first at a Wi-Fi state-change
 * broadcast carried by the activity's intent and then at every network the ConnectivityManager
 * reports. HttpTest shows a toast when no connection is found.
 */
package com.obmerex.tianyibao.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * 检测网络连接
 * 
 */
public class NetworkCheckUtil {

	/**
	 * 检测网络连接
	 * 
	 * @param mActivity
	 * @return
	 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		boolean flag = false;

		ConnectivityManager connectivity = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// This shortcut applies only when the activity was started by the Wi-Fi STATE_CHANGE
		// broadcast, whose networkInfo extra is read directly.
		String action = mActivity.getIntent().getAction();

		if (action != null) {
			if (action.equals("android.net.wifi.STATE_CHANGE")) {
				NetworkInfo networkInfo = (NetworkInfo) mActivity.getIntent().getParcelableExtra(
						"networkInfo");

				// A disconnected Wi-Fi state here does not return false, and the code falls
				// through to the full scan below.
				if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					flag = true;
					Log.d("NetworkCheckUtil", "wifi connected");
					return flag;
				}
			}
		}

		if (connectivity == null) {
			flag = false;
		} else {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {
				// Returns true on the first network in any CONNECTED state. Networks that are only
				// connecting count as unavailable.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						flag = true;
						return flag;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Http请求检测
	 * 
	 * @param mActivity
	 */
	public static void HttpTest(Activity mActivity) {
		// Shows the message only on failure and returns nothing, so callers cannot branch on the
		// result.
		if (!isNetworkAvailable(mActivity)) {
			Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
		}
	}
}
