/*
 * Shared constants: a default speed limit, text sizes, and factors turning meters into kilometers
 * or miles, indexed by INDEX_KM and INDEX_MILES.
 */
package com.evvovex.android.hud.misc;

public interface Constants {

	String KEY_ACTION_RECORD_DETAIL = "KEY_ACTION_RECORD_DETAIL";
	
	int DEFAULT_SPEED_LIMIT = 80;

	int INDEX_KM = 0;
	int INDEX_MILES = 1;

	public static final int TEXT_SIZE_LARGE = 80;
	public static final int TEXT_SIZE_SMALL = 15;

	public static final int HOUR_MULTIPLIER = 3600;

	public static final double[] UNIT_MULTIPLIERS =
		{0.001, 0.000621371192};
}
