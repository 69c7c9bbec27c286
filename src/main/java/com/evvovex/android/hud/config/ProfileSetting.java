/*
 * Holds the driver profile (nickname, car name and vendor) as one shared object whose annotated
 * getters the preference generator turns into entries under the keys below. init copies the stored
 * values into the fields; until it runs, every getter returns null.
 */
package com.evvovex.android.hud.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvovex.android.hud.R;

import de.dorlaza.prefgen.ObjectAnnotations;

public class ProfileSetting {
	private static ProfileSetting setting;

	/**
	 * Key strings used both in the PrefKey annotations and in init, so the generated entries and
	 * the reads point at the same preferences.
	 */
	final String KEY_NICK_NAME = "KEY_NICK_NAME";
	final String KEY_CAR_NAME = "KEY_CAR_NAME";
	final String KEY_VENDOR = "KEY_VENDOR";

	String nikcName;
	String carName;
	String vendor;

	/**
	 * Lazily creates the single shared instance; HudSetting's constructor obtains it here.
	 */
	public static ProfileSetting fetch() {
		if( setting == null ) {
			setting = new ProfileSetting();
		}
		return setting;
	}

	public ProfileSetting() {
		// Logs at error level with an empty tag each time an instance is created.
		Log.e("", "ProfileSetting" );
	}

	/**
	 * The annotation defaults are the fallbacks init uses.
	 */
	@ObjectAnnotations.Order(0) @ObjectAnnotations.PrefKey(KEY_NICK_NAME) @ObjectAnnotations.Title(R.string.title_nick_name) @ObjectAnnotations.ValueDescription("") @ObjectAnnotations.DefaultValue("Nick")
	public String getNikcName() {
		return nikcName;
	}

	public void setNikcName(String nikcName) {
		this.nikcName = nikcName;
	}

	@ObjectAnnotations.Order(1) @ObjectAnnotations.PrefKey(KEY_CAR_NAME) @ObjectAnnotations.Title(R.string.title_car_name) @ObjectAnnotations.ValueDescription("") @ObjectAnnotations.DefaultValue("Car")
	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	@ObjectAnnotations.Order(2) @ObjectAnnotations.PrefKey(KEY_VENDOR) @ObjectAnnotations.Title(R.string.title_vendor_name) @ObjectAnnotations.ValueDescription("") 
		@ObjectAnnotations.EntryValues(R.array.automobile_manufacturers) @ObjectAnnotations.EntryTexts(R.array.automobile_manufacturers) @ObjectAnnotations.DefaultValue("Company")
	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	/**
	 * Each missing key yields its fallback; for example, no stored vendor gives "Company".
	 */
	public void init(SharedPreferences pref, Context context) {
		setVendor(pref.getString(KEY_VENDOR, "Company"));
		setNikcName(pref.getString(KEY_NICK_NAME, "Nick"));
		setCarName(pref.getString(KEY_CAR_NAME, "Car"));
	}

}
