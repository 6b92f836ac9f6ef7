/*
 * A background service that removes expired images through PictUtil.deleteExpireImage and then
 * stops itself.
 */
package com.obmerex.tianyibao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obmerex.tianyibao.util.PictUtil;

public class UpdateImgService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("UpdateImgService", "update image service start");
		// The deletion runs on a worker thread to keep file work off the main thread, and stopSelf
		// runs only after it finishes.
		new Thread() {
			@Override
			public void run() {
				PictUtil.deleteExpireImage();
				UpdateImgService.this.stopSelf();
				Log.d("UpdateImgService", "update image service stop");
			}

		}.start();

	}
}
