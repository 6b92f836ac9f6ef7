/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here). See README.
 */
package com.baidu.location;

public interface LocationChangedListener {
	void onLocationChanged();
}
