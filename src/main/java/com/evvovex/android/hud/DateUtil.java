/*
 * Formats epoch milliseconds, or the current time, as date-time text in the device's default time
 * zone.
 */
package com.evvovex.android.hud;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Shared pattern of year-month-day plus hours, minutes, seconds and milliseconds, used by the
	 * one-argument overload and by getCurrentTimeString.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static String milliSecondToTimeString(long milli) {
		Date date = new Date(milli);

		return simpleDateFormat.format(date);
	}
	
	public static String milliSecondToTimeString(String format, long milli) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		Date date = new Date(milli);

		return simpleDateFormat.format(date);
	}

	public static String getCurrentTimeString() {
		Calendar calendar = Calendar.getInstance();

		return simpleDateFormat.format(calendar.getTime());
	}
}
