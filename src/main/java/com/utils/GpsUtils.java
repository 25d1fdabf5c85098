/*
 * Asks each enabled provider for its last known fix and stores the first one found as strings;
 * when none has a fix, nothing is written.
 */
package com.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ellavel.app.ShareApplication;
import com.utils.cache.PerfHelper;

/** Keeps the last known position in the preferences (gps_lat, gps_lng). */
public class GpsUtils {
	public static void getLocation() {
		LocationManager lm = (LocationManager) ShareApplication.share.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					PerfHelper.setInfo("gps_lat", String.valueOf(l.getLatitude()));
					PerfHelper.setInfo("gps_lng", String.valueOf(l.getLongitude()));
					// Stops at the first provider with a fix, in the order getProviders returns
					// them.
					return;
				}
			}
		} catch (SecurityException e) {
			// Without location permission the lookup throws, and the values stored earlier stay as
			// they were.
			e.printStackTrace();
		}
	}
}
