/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here): only the
 * members the app calls. See README.
 */
package com.baidu.location;

public enum LocServiceMode {
	Immediat, Background
}
