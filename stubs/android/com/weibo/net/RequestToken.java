/*
 * Stand-in for the Sina Weibo SDK (a sign-in service that cannot be had here). See README.
 */
package com.weibo.net;

public class RequestToken {
	private final String token;
	private final String secret;

	public RequestToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
