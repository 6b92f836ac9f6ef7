/*
 * Sends one browsing record off the main thread. The first three arguments become the userName,
 * tabWidget and label parameters, which go to GetData.recordUserTrack with the fourth argument as
 * its URL; the result is always null.
 */
package com.obmerex.tianyibao.http;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录用户浏览轨迹: execute(userName, tabWidget, label, http_url).
 */
public class UserTrackRecord extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... args) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", args[0]);
		params.put("tabWidget", args[1]);
		params.put("label", args[2]);
		new GetData().recordUserTrack(args[3], params);
		return null;
	}
}
