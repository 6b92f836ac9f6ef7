/*
 * Stand-in for the Sina Weibo SDK (a sign-in service that cannot be had here). See README.
 */
package com.weibo.net;

public class AccessToken extends RequestToken {
	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
