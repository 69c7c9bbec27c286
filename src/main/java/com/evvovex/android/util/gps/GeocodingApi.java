package com.evvovex.android.util.gps;

import android.location.Location;

/**
 * Distance helpers on top of Location.
 */
public class GeocodingApi {

	/**
	 * Distance between two fixes as Location.distanceBetween gives it: metres at [0].
	 */
	public static float[] getDistance(Location from, Location to) {
		// An array of length 1 gets only the distance. A longer array would also receive the
		// bearings.
		float[] results = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
		return results;
	}
}
