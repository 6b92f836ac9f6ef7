/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here), not the SDK:
 * getLocation() takes the device's last known location from android.location.LocationManager,
 * asks android.location.Geocoder for its province and city, and hands
 * {"content":{"addr":{"province":..,"city":..}}} to the receive listeners on a worker thread.
 * See README.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocationClient {
	private final Context context;
	private final List<LocationChangedListener> changedListeners = new ArrayList<LocationChangedListener>();
	private final List<ReceiveListener> receiveListeners = new ArrayList<ReceiveListener>();
	private String addrType = "";
	private String prodName = "";
	private LocServiceMode serviceMode = LocServiceMode.Immediat;
	private volatile boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setServiceMode(LocServiceMode serviceMode) {
		this.serviceMode = serviceMode;
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addRecerveListener(ReceiveListener listener) {
		receiveListeners.add(listener);
	}

	/**
	 * Starts locating: the changed listeners hear of it and ask getLocation(); in Background mode
	 * they hear again every few seconds until stop().
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		new Thread() {
			public void run() {
				do {
					for (LocationChangedListener listener : changedListeners) {
						listener.onLocationChanged();
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
				} while (started && serviceMode == LocServiceMode.Background);
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	/** Looks the device's position up on a worker thread and hands the address on. */
	public void getLocation() {
		new Thread() {
			public void run() {
				String data = locate();
				if (data == null || !started) {
					return;
				}
				for (ReceiveListener listener : receiveListeners) {
					listener.onReceive(data);
				}
			}
		}.start();
	}

	private String locate() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			for (String provider : manager.getProviders(false)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
			if (location == null) {
				return null;
			}
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			JSONObject addr = new JSONObject();
			addr.put("province", address.getAdminArea() == null ? "" : address.getAdminArea());
			addr.put("city", address.getLocality() == null ? "" : address.getLocality());
			return new JSONObject().put("content", new JSONObject().put("addr", addr)).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
