/*
 * Makes Geocoder report itself present and answer every location lookup with the shared static
 * addresses list, whatever the coordinates or maxResults; tests fill that list beforehand.
 */
package com.obmerex.tianyibao;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host shadow: the device's geocoder, answering with the address a test gives it. */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
	public static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}
}
