/*
 * Static helpers used across the HUD: preference keys, unit factors, two GPS dialogs, elapsed-time
 * formatting and yyyy-MM-dd date arithmetic. The two single-argument time formatters split
 * milliseconds into hours, minutes and seconds and pass them to the four-argument
 * formatElapsedTime. That method builds H:MM:SS by hand and sends any other format to
 * String.format. The static preference fields hold shared state, and clearAllPrefs needs mEditor
 * assigned before it runs.
 */
package com.evvovex.android.hud.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.format.DateUtils;

import asia.sonix.android.orm.AbatisService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Misc {

	/**
	 * Public and static, so any caller can read or replace them; clearAllPrefs throws
	 * NullPointerException while mEditor is null.
	 */
	public static SharedPreferences mPref;
	public static SharedPreferences.Editor mEditor;
	public static AbatisService mAbatisService;

	/**
	 * SpeedRecord uses SECOND_IN_MILLIS to turn milliseconds into whole seconds and back.
	 */
	public static final long SECOND_IN_MILLIS = DateUtils.SECOND_IN_MILLIS;
	public static final long MINUTE_IN_MILLIS = DateUtils.MINUTE_IN_MILLIS;
	public static final long HOUR_IN_MILLIS = DateUtils.HOUR_IN_MILLIS;
	public static final long DAY_IN_MILLIS = DateUtils.DAY_IN_MILLIS;
	public static final long WEEK_IN_MILLIS = DateUtils.WEEK_IN_MILLIS;

	public static final String KEY_NEW_RECORD = "KEY_NEW_RECORD";

	public static final String KEY_LOGGING = "logging";

	public static final String KEY_SPEED_LIMIT = "speed_limit";
	public static final String KEY_MAX_SPEED = "max_speed";
	public static final String KEY_MIN_SPEED = "min_speed";

	public static final String KEY_SPEED_LIMIT_COLOR_NUMBER = "speed_limit_color_number";
	public static final String KEY_SPEED_COLOR_NUMBER = "speed_color_number";
	public static final String KEY_TIME_COLOR_NUMBER = "time_color_number";
	public static final String KEY_DRIVE_TIME_COLOR_NUMBER = "drive_time_color_number";
	public static final String KEY_DRIVE_DISTANCE_COLOR_NUMBER = "drive_distance_color_number";
	
	public static final String KEY_MINI_SPINNER1 = "mini_spinner1";
	public static final String KEY_MINI_SPINNER2 = "mini_spinner2";

	public static int[] mTextColors = { 0xff00ffff, 0xff0000ff, 0xffffff00,
			0xff00ff00, 0xffff00ff, 0xffff0000, 0xffffffff };

	/**
	 * milisecondToHour equals 1 / 3,600,000, so 7,200,000 ms times it gives 2 hours;
	 * MileToKilometer is close to the reciprocal of KilometerToMile.
	 */
	public static final float meterToKilometer = 1f / 1000f;
	public static final float KilometerToMile = 0.621371f;
	public static final float MileToKilometer = 1.6093446f;
	public static final float milisecondToHour = 1f / (1000f * 60f * 60f);

	public static final String SPEED_UNIT_KILO = "KPH";
	public static final String SPEED_UNIT_MILE = "MPH";

	public static final String DISTANCE_UNIT_KILO = "km";
	public static final String DISTANCE_UNIT_MILE = "mile";
	
	
	/**
	 * The dialog cannot be cancelled, so the user must press Yes, which opens the location
	 * settings, or No, which only closes it. The shown dialog is returned.
	 */
	public static AlertDialog buildAlertMessageNoGps(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				"Yout GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								context.startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}

	/**
	 * Unlike the GPS dialog, this one has only a Yes button, which finishes context cast to
	 * Activity, so a non-Activity context throws ClassCastException on the click. Nothing is
	 * returned.
	 */
	public static void buildAlertMessageNoSate(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				"Yout GPS signal is too weak")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								((Activity)context).finish();
							}
						});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	// Format elapsed time given in milliseconds as H:MM:SS or MM:SS with leading zeroes.
	// The H:MM:SS format is built by hand instead of calling String.format().
	private static final char TIME_SEPARATOR = ':';
	private static final char TIME_PADDING = '0';
	/**
	 * Matched with equals() as a marker for the hand-built path, so it never reaches
	 * String.format.
	 */
	private static final String FAST_FORMAT_HMMSS = "%2$d:%2$02d:%3$02d";
	/**
	 * Sent to String.format, where %2$ and %3$ pick minutes and seconds and the hours argument is
	 * ignored.
	 */
	private static final String FAST_FORMAT_MMSS = "%2$02d:%3$02d";

	/**
	 * Float division followed by a cast truncates to whole seconds; e.g. 3,725,000 ms is 3725 s,
	 * which splits into 1 hour, 2 minutes and 5 seconds and formats as 1:02:05.
	 */
	public static String formatElapsedTime(final long msIn) {
		long hours = 0;
		long minutes = 0;
		long seconds = (long) (msIn / 1000f);
		if (seconds >= 3600) {
			hours = seconds / 3600;
			seconds -= hours * 3600;
		}
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds -= minutes * 60;
		}
		return formatElapsedTime(null, FAST_FORMAT_HMMSS, hours, minutes,
				seconds);
	}

	
	/**
	 * Same split as formatElapsedTime, but the MM:SS format drops the hours, so 3,725,000 ms gives
	 * 02:05.
	 */
	public static String formatElapsedTimeNoHour(final long msIn) {
		long hours = 0;
		long minutes = 0;
		long seconds = (long) (msIn / 1000f);
		if (seconds >= 3600) {
			hours = seconds / 3600;
			seconds -= hours * 3600;
		}
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds -= minutes * 60;
		}
		return formatElapsedTime(null, FAST_FORMAT_MMSS, hours, minutes,
				seconds);
	}
	
	
	/**
	 * A non-null recycle builder is emptied and reused on the H:MM:SS path and ignored otherwise.
	 * Minutes and seconds are expected in 0 to 59 so each fits in two digits.
	 */
	public static String formatElapsedTime(final StringBuilder recycle,
			final String format, final long hours, final long minutes,
			final long seconds) {
		String sb;
		if (FAST_FORMAT_HMMSS.equals(format)) {
			StringBuilder sb_ = recycle;
			if (sb_ == null) {
				sb_ = new StringBuilder(8);
			} else {
				sb_.setLength(0);
			}
			sb_.append(hours);
			sb_.append(TIME_SEPARATOR);
			// Values under 10 get a leading '0'; others write their tens digit, so 7 becomes 07
			// and 42 stays 42.
			if (minutes < 10) {
				sb_.append(TIME_PADDING);
			} else {
				sb_.append(toDigitChar(minutes / 10));
			}
			sb_.append(toDigitChar(minutes % 10));
			sb_.append(TIME_SEPARATOR);
			if (seconds < 10) {
				sb_.append(TIME_PADDING);
			} else {
				sb_.append(toDigitChar(seconds / 10));
			}
			sb_.append(toDigitChar(seconds % 10));
			sb = sb_.toString();
		} else {
			sb = String.format(format, hours, minutes, seconds);
		}
		return sb;
	}

	/**
	 * Valid only for 0 to 9, since the value is added to the character code of '0'.
	 */
	private static char toDigitChar(final long digit) {
		return (char) ('0' + digit);
	}

	public static void clearAllPrefs() {
		// commit() writes the cleared map synchronously; without it the clear would not be stored.
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * The string must be yyyy-MM-dd; any other text throws an IllegalArgumentException.
	 */
	public static long dateStringToDate(String string) {
		// Parsing is lenient and uses the default time zone, so the result is local midnight of
		// that day and a field such as month 13 rolls into the next year instead of failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Date retval = null;
		try {
			retval = dateFormat.parse(string);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + string, e);
		}

		return retval.getTime();
	}

	/**
	 * dt must be yyyy-MM-dd; any other text throws an IllegalArgumentException.
	 */
	public static long addDate(String dt, int itemToAdd, int amount) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(dt));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + dt, e);
		}
		// itemToAdd is a Calendar field constant such as Calendar.DAY_OF_MONTH and amount may be
		// negative; add() carries into larger fields, so one day after the last day of a month
		// lands on the first of the next.
		c.add(itemToAdd, amount);
		return c.getTime().getTime();
	}

	public static long addDate(Date dtDate, int itemToAdd, int amount) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Starts from the exact instant in dtDate, time of day included, whereas the String
		// overload starts from local midnight.
		c.setTime(dtDate);
		c.add(itemToAdd, amount);
		return c.getTime().getTime();
	}
}
