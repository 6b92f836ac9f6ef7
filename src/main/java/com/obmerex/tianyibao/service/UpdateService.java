/*
 * A service that opens UpdateActivity when started and passes it a version value. The version
 * value is taken from the Last-Modified time of the URL UpdateActivity.updateURL. checkUpdate
 * compares that time with the version stored under KEY_LATEST_VERSION in the default shared
 * preferences.
 */
package com.obmerex.tianyibao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obmerex.tianyibao.activity.UpdateActivity;
import com.obmerex.tianyibao.util.Constant;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 版本更新服务
 * 
 */
public class UpdateService extends Service {
	private static String TAG = "UpdateService";
	/**
	 * Holds the value last stored by checkUpdate and is 0 until that method runs. onStart passes
	 * it to UpdateActivity as the Constant.VERSION extra.
	 */
	long newVersion;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		Log.v(TAG, "updateService onStart");

		new Thread() {
			public void run() {
				Intent update = new Intent(UpdateService.this, UpdateActivity.class);
				// A service has no activity task of its own, so this flag is needed to start an
				// activity from it.
				update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				update.putExtra(Constant.VERSION, newVersion);
				UpdateService.this.startActivity(update);
			};
		}.start();

	}

	/**
	 * Returns the server's Last-Modified time in milliseconds, or 0 if the header is absent. A
	 * malformed URL gives the marker 1 and an I/O error gives the marker 2, both smaller than any
	 * real timestamp.
	 */
	private long getLastModified() {
		long lastModified = 0L;
		try {
			Log.d(TAG, "get updateUrl=" + UpdateActivity.updateURL);
			URL url = new URL(UpdateActivity.updateURL);
			URLConnection con = url.openConnection();
			Log.v(TAG, "con.getLastModified()" + con.getLastModified());
			lastModified = con.getLastModified();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v(TAG, "MalformedURLException");
			lastModified = 1L;
		} catch (IOException e) {
			e.printStackTrace();
			Log.v(TAG, "IOException");
			lastModified = 2L;
		}
		return lastModified;
	}

	private boolean checkUpdate() {
		long latest = PreferenceManager.getDefaultSharedPreferences(this).getLong(
				Constant.KEY_LATEST_VERSION, 0L);
		newVersion = getLastModified();
		Log.v(TAG, "latest=" + latest);
		Log.v(TAG, "newVersion=" + newVersion);
		// An update counts as newer only when the timestamp is strictly greater. With nothing
		// stored, latest is 0, so any real timestamp, and also the error markers 1 and 2, compare
		// as newer.
		return newVersion > latest;
	}
}
