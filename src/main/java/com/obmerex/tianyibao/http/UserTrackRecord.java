package com.obmerex.tianyibao.http;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录用户浏览轨迹: execute(userName, tabWidget, label, http_url).
 */
public class UserTrackRecord extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... arg0) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", arg0[0]);
		params.put("tabWidget", arg0[1]);
		params.put("label", arg0[2]);
		new GetData().recordUserTrack(arg0[3], params);
		return null;
	}
}
