/*
 * Stand-in for the Sina Weibo SDK (a sign-in service that cannot be had here), not the SDK: it
 * makes request and access tokens locally and keeps them in memory; its authentication page is one
 * of the stub server's, which sends the browser on to the app's callback with an oauth_verifier;
 * share2weibo keeps the posted text. See README.
 */
package com.weibo.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Weibo {
	public static String APP_KEY = "";
	public static String APP_SECRET = "";
	public static String URL_AUTHENTICATION = "http://127.0.0.1:8080/oauth/authenticate";

	private static Weibo instance = null;
	private RequestToken requestToken = null;
	private AccessToken accessToken = null;
	private String verifier = null;
	private final List<String> posted = new ArrayList<String>();

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String consumerKey, String consumerSecret) {
		APP_KEY = consumerKey;
		APP_SECRET = consumerSecret;
	}

	public RequestToken getRequestToken(Context context, String key, String secret, String callbackUrl)
			throws WeiboException {
		if (key == null || key.equals("")) {
			throw new WeiboException("no consumer key");
		}
		requestToken = new RequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		return requestToken;
	}

	public void addOauthverifier(String verifier) {
		this.verifier = verifier;
	}

	public AccessToken generateAccessToken(Context context, RequestToken token) throws WeiboException {
		if (requestToken == null || verifier == null || verifier.equals("")) {
			throw new WeiboException("not authorized");
		}
		accessToken = new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		requestToken = null;
		verifier = null;
		return accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void share2weibo(Context context, String token, String secret, String content, String picPath)
			throws WeiboException {
		if (accessToken == null || !accessToken.getToken().equals(token)) {
			throw new WeiboException("not bound");
		}
		posted.add(content);
	}

	/** What share2weibo has posted, oldest first. */
	public List<String> getPosted() {
		return posted;
	}
}
