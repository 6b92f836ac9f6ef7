/*
 * Stand-in for the Sina Weibo SDK (a sign-in service that cannot be had here). See README.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
