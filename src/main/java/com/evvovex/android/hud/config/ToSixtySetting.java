/*
 * Holds the 0-to-60 maximum-speed choice in a static field that init fills from the max_speed
 * preference. The value and its accessors are static, so the shared instance from fetch carries no
 * state of its own; HudSetting keeps that instance as a nested entry.
 */
package com.evvovex.android.hud.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvovex.android.hud.R;

import de.dorlaza.prefgen.ObjectAnnotations;

public class ToSixtySetting {

	private static ToSixtySetting setting;

	private static String maxSpeed;

	public static ToSixtySetting fetch() {
		if( setting == null ) {
			setting = new ToSixtySetting();
		}
		return setting;
	}

	public ToSixtySetting() {
		Log.e("", "ToSixtySetting" );
	}

	/**
	 * The annotation default is the text of the ZERO_TO_60KMH string, the fallback init reads.
	 */
	@ObjectAnnotations.Order(0) @ObjectAnnotations.PrefKey("max_speed") @ObjectAnnotations.Title(R.string.title_max_speed) @ObjectAnnotations.ValueDescription("Max Speed") 
		@ObjectAnnotations.EntryValues(R.array.max_speed) @ObjectAnnotations.EntryTexts(R.array.max_speed) @ObjectAnnotations.DefaultValue("0-60km/h")
	public static String getMaxSpeed() {
		return maxSpeed;
	}

	public static void setMaxSpeed(String maxSpeed) {
		ToSixtySetting.maxSpeed = maxSpeed;
	}
	
	/**
	 * Must run before getMaxSpeed is read, which otherwise returns null; the key here matches the
	 * PrefKey annotation above.
	 */
	public static void init(SharedPreferences pref, Context context) {
		String val = pref.getString("max_speed", context.getString(R.string.ZERO_TO_60KMH));
		setMaxSpeed(val);
	}

}
