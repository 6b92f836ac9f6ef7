/*
 * Callback interface that receives either the connection data as GpsTask.GpsData or a notice that
 * connecting timed out.
 */
package com.obmerex.tianyibao.gps;

/**
 * GPS连接回调
 */
public interface GpsTaskCallBack {

	void gpsConnected(GpsTask.GpsData gpsData);

	void gpsConnectedTimeOut();
}
