/*
 * Sends HTTP POST form requests and HTTP GET requests and returns the response body as a string,
 * or an empty string when the status is not 200 or an unhandled error occurs. Each call builds its
 * own client with an 8 s connect and 9 s read timeout, so no connection state is shared between
 * calls. When a connect or read timeout happens (and, for POST, an unresolvable host), the caller
 * gets the JSON text {"result":-1} instead of a body. convertStreamToString serves the POST path
 * by turning the response stream into one string.
 */
package com.obmerex.tianyibao.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP GET/POST请求工具
 * 
 */
public class HttpUtil {

	/**
	 * 发送POST表单请求，超时或主机无法解析时返回{"result":-1}
	 * 
	 * @param url url
	 * @param data 表单参数
	 * @return data
	 */
	public static String httpPost(String url, Map<String, String> data) {
		// Stays empty unless a 200 response or a handled timeout overwrites it, so callers must
		// treat "" as a failure.
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时时间
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// 设置等待数据超时时间
			int timeoutSocket = 9000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);

			// Post运行传送变量必须用NameValuePair存储
			ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			// A null map throws here; the generic catch below then makes the method return "".
			for (Map.Entry<String, String> m : data.entrySet()) {
				postData.add(new BasicNameValuePair(m.getKey(), m.getValue()));
			}
			// 在设置Post参数时,使用UTF-8编码
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData,
					HTTP.UTF_8);
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);

			// 将返回的输入流转换成字符串
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				// The body comes back with its line breaks removed, because convertStreamToString
				// joins lines without separators.
				result += convertStreamToString(is);
			}
		} catch (ConnectTimeoutException ce) {
			Log.d("tianyibao", "httpPost ConnectTimeout,err=" + ce);
			// Timeout and unknown-host failures all produce the same {"result":-1} marker, so a
			// caller cannot tell them apart from the returned value.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e("tianyibao", "HttpUtil.JSONObject：" + e);
			}
		} catch (SocketTimeoutException ce) {
			Log.d("tianyibao", "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e("tianyibao", "HttpUtil.JSONObject：" + e);
			}
		} catch (UnknownHostException ce) {
			Log.d("tianyibao", "httpPost UnknownHost,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e("tianyibao", "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			// Any other failure, such as a malformed URL or an I/O error, is only logged, and the
			// method returns whatever result held at that point, normally "".
			Log.d("tianyibao", "httpPost,err=" + e);
		}

		return result;
	}

	/**
	 * 
	 * @description 默认UTF-8编码
	 * @param url
	 * @return
	 *
	 */
	public static String httpGet(String url) {
		// Delegates with "UTF-8" as the fallback charset for the response body.
		return httpGet(url, "UTF-8");
	}

	/**
	 * Works like httpPost without a request body, but reads the entity through EntityUtils and
	 * keeps its line breaks.
	 */
	public static String httpGet(String url, String decode) {
		String result = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时时间
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// 设置等待数据超时时间
			int timeoutSocket = 9000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGet);
			// 将返回的输入流转换成字符串
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils uses the charset the response declares and falls back to decode only
				// when none is declared.
				result = EntityUtils.toString(response.getEntity(), decode);
			}
		} catch (ConnectTimeoutException ce) {
			Log.d("tianyibao", "httpPost ConnectTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e("tianyibao", "HttpUtil.JSONObject：" + e);
			}
		} catch (SocketTimeoutException ce) {
			Log.d("tianyibao", "httpPost SocketTimeout,err=" + ce);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", -1);
				result = jsonObject.toString();
			} catch (Exception e) {
				Log.e("tianyibao", "HttpUtil.JSONObject：" + e);
			}
		} catch (Exception e) {
			Log.d("tianyibao", "httpPost,err=" + e);
		}

		return result;
	}

	/**
	 * Reads the stream line by line with the platform default charset and concatenates the lines,
	 * so "a\nb" becomes "ab". If reading fails partway, the text read so far is returned. The
	 * stream is always closed in the finally block, so callers must not reuse it.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
