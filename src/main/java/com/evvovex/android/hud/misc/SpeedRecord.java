/*
 * Keeps the running figures for one drive, fed one GPS fix at a time. setData derives current
 * speed text, the fastest fix, drive time, cumulative distance and average speed from the fix
 * stored by setCurrentLocation. The KPH or MPH choice is read from HudSetting on every conversion,
 * so a changed setting affects the next call. init resets the totals, and firstLocation and
 * maxLocation must be set again before setData runs. saveRecordIfNew turns the timed run in
 * gpsManager.mRecordForTimer into a database row and, outside test mode, a Rank uploaded on an
 * AsyncTask.
 */
package com.evvovex.android.hud.misc;

import android.location.Location;
import android.os.AsyncTask;

import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.config.ProfileSetting;
import com.evvovex.android.hud.config.ToSixtySetting;
import com.evvovex.android.hud.dbutil.DatabaseProvider;
import com.evvovex.android.hud.rank.Rank;
import com.evvovex.android.util.gps.GPSManager;
import com.evvovex.android.util.gps.GeocodingApi;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class SpeedRecord {
	private int recordId;
	private String createTime;
	/**
	 * Whole seconds from firstLocation to currentLocation, recomputed rather than accumulated by
	 * setData.
	 */
	private long driveTime = 0;
	private String driveTimeText;
	/**
	 * Running total to which setData adds each getDistance result divided by 1000;
	 * getDriveDistanceText shows it with three decimals.
	 */
	private float distance;
	private float avgSpeed;
	private String avgSpeedText;
	private float currentSpeed = 0.0f;
	private String currentSpeedText;
	private float maxSpeed = 0.0f;
	private String maxSpeedText;
	private Location currentLocation;
	/**
	 * Start of the next distance step; when null, the next step measures from the current fix to
	 * itself.
	 */
	private Location lastLocation;
	private Location firstLocation;
	/**
	 * Fastest fix so far; setData reads its speed, so it must be non-null before setData runs.
	 */
	private Location maxLocation;
	private String currentAddr;

	// Converts a raw GPS speed in m/s to km/h.
	public static final float RAWSPEED_TO_KILOMETER = 3.6000001f;

	public static final int UNIT_SEC = 0;
	public static final int UNIT_MIN = 1;
	public static final int UNIT_HOUR = 2;

	public Location getMaxLocation() {
		return maxLocation;
	}

	public void setMaxLocation(Location maxLocation) {
		this.maxLocation = maxLocation;
	}

	/**
	 * location is used only as the new maxLocation; every other figure comes from currentLocation,
	 * so setCurrentLocation must come first, and a null currentLocation, firstLocation or
	 * maxLocation throws NullPointerException.
	 */
	public void setData(Location location) {

		// On the first call after init the step starts and ends at the current fix, so no distance
		// is added.
		if (lastLocation == null) {
			this.lastLocation = this.currentLocation;
		}

		this.currentSpeedText = String.format("%.0f",
				this.toCurrentSpeedUnit());
		// Both sides are in the current unit, so the comparison holds for KPH or MPH; a tie keeps
		// the older fix.
		if (this.toCurrentSpeedUnit() > this.toCurrentSpeedUnitMeterPerSec(this.maxLocation
				.getSpeed())) {
			this.maxLocation = location;
		}

		// Integer division of the millisecond gap gives whole seconds, e.g. 125,900 ms becomes
		// 125.
		this.driveTime = (currentLocation.getTime() - this.firstLocation
				.getTime()) / Misc.SECOND_IN_MILLIS;
		this.driveTimeText = Misc.formatElapsedTime(currentLocation.getTime()
				- this.firstLocation.getTime());

		float disFloat = -1;
		try {
			disFloat = GeocodingApi.getDistance(lastLocation, currentLocation)[0];
			this.distance += disFloat / 1000f;

			// Read as kilometers, distance*1000/driveTime is meters per second, and multiplying by
			// 3.6 gives km/h whatever the unit setting: 2 km over 100 s is 20 m/s, or 72 km/h.
			// When driveTime is 0 the float division gives Infinity, or NaN at zero distance,
			// without throwing.
			this.avgSpeed = (this.distance * 1000)
					/ (float) driveTime
					* RAWSPEED_TO_KILOMETER;

			this.avgSpeedText = String.format("%.2f", this.avgSpeed);
		} catch (Exception ee) {
			// A failure leaves distance and average speed unchanged for this fix, while
			// lastLocation still advances below.
			ee.printStackTrace();
		}
		this.lastLocation = currentLocation;

	}

	/**
	 * This resets the totals and stamps createTime with the current epoch milliseconds.
	 * currentLocation is kept; lastLocation is forgotten, so the first distance after init is zero.
	 */
	public void init() {
		this.setCreateTime("" + System.currentTimeMillis());
		this.driveTime = 0;
		this.driveTimeText = "0";
		this.distance = 0.0f;
		this.avgSpeed = 0.0f;
		this.avgSpeedText = "0";
		this.currentSpeed = 0.0f;
		this.currentSpeedText = "0";
		this.maxSpeed = 0.0f;
		this.maxSpeedText = "0";
		this.firstLocation = null;
		this.maxLocation = null;
		this.lastLocation = null;
		this.recorded = false;

	}

	/**
	 * Takes km/h and returns it unchanged for KPH or times KilometerToMile for MPH.
	 */
	public float getKiloSpeedAsCurrentUnit(float speed) {
		float result = speed;

		if (HudSetting.fetch().getSpeedUnit() == HudSetting.SPEED_UNIT.MPH) {
			result = Misc.KilometerToMile * speed;
		}
	
		return result;
	}
	
	/**
	 * Clears the start and fastest fixes; both must be set again before the next setData.
	 */
	public void startTimer() {
	    this.firstLocation = null;
	    this.maxLocation = null;
	  }
	
	/**
	 * speed is km/h and the text is rounded to a whole number, e.g. 100 in MPH gives 62.
	 */
	public static String toCurrentSpeedUnitText(float speed) {
		String result = "";
		
		HudSetting.SPEED_UNIT speedUnit = HudSetting.fetch().getSpeedUnit();
		
		if (HudSetting.SPEED_UNIT.KPH == speedUnit) {
			result = String.format("%.0f", speed);
		} else {
			result = String.format("%.0f", Misc.KilometerToMile * speed);
		}
		
		return result; 
		
	}

	/**
	 * n is the number of decimals, so (1.2345, 2) gives 1.23; String.format uses the default
	 * locale, so the separator may be a comma.
	 */
	public static String toReaderbleText(float distance, int n) {
		String f = "%." + n + "f";

		return String.format(f, distance);

	}
	
	public static float toCurrentSpeedUnit(float speed) {
		
		HudSetting.SPEED_UNIT speedUnit = HudSetting.fetch().getSpeedUnit();

		if (HudSetting.SPEED_UNIT.KPH == speedUnit) {
			return speed;
		} else {
			return speed * Misc.KilometerToMile;
		}
	}
	
	/**
	 * Reads m/s from currentLocation, so it throws NullPointerException before a fix is set.
	 */
	public float toCurrentSpeedUnit() {
		
		HudSetting.SPEED_UNIT speedUnit = HudSetting.fetch().getSpeedUnit();
		
		if (HudSetting.SPEED_UNIT.KPH == speedUnit) {
			return getCurrentLocation().getSpeed()*RAWSPEED_TO_KILOMETER;
		} else {
			return getCurrentLocation().getSpeed() * RAWSPEED_TO_KILOMETER * Misc.KilometerToMile;
		}
		
	}
	
	public static float toCurrentSpeedUnitMeterPerSec(float meterPerSecond) {
		
		HudSetting.SPEED_UNIT speedUnit = HudSetting.fetch().getSpeedUnit();
		
		if (HudSetting.SPEED_UNIT.KPH == speedUnit) {
			return meterPerSecond * RAWSPEED_TO_KILOMETER;
		} else {
			return meterPerSecond * RAWSPEED_TO_KILOMETER * Misc.KilometerToMile;
		}
		
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCurrentAddr() {
		return currentAddr;
	}

	public void setCurrentAddr(String currentAddr) {
		this.currentAddr = currentAddr;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	public Location getFirstLocation() {
		return firstLocation;
	}

	public void setFirstLocation(Location firstLocation) {
		this.firstLocation = firstLocation;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public String getAvgSpeedText() {
		return avgSpeedText;
	}

	public float getCurrentSpeed() {
		return toCurrentSpeedUnit(getCurrentLocation().getSpeed());
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public String getMaxSpeedText() {
		return maxSpeedText;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getDriveDistanceText() {
		
		return String.format("%.3f",this.distance); 
	}

	public Float getDriveDistance() {
		return this.distance;
	}

	public String getDriveTimeText() {
		return driveTimeText;
	}

	/**
	 * driveTime is in seconds and this formatter expects milliseconds, so it is scaled up.
	 */
	public String getDriveTimeShortText() {

		return Misc.formatElapsedTimeNoHour(this.driveTime * Misc.SECOND_IN_MILLIS);
	}

	public String getCurrentSpeedText() {
		return currentSpeedText;
	}

	public long getDriveTime() {
		return driveTime;
	}
	
	/**
	 * Milliseconds between the first and current fixes, unlike driveTime in seconds; it returns 0
	 * when either fix is null because the exception is caught.
	 */
	public long getFixedDriveTime() {
		long result = 0;

		try {
			result = currentLocation.getTime() - firstLocation.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean recorded = false;

	/**
	 * Input is m/s; the converted float is turned into text unrounded, unlike
	 * toCurrentSpeedUnitText.
	 */
	public static String toReadableSpeed(float meterPerSecond) {
		
			return "" + (toCurrentSpeedUnit(meterPerSecond * RAWSPEED_TO_KILOMETER));
		
	}

	/**
	 * Does nothing in test mode. Positions, speeds and distance for the database row come from
	 * gpsManager.mRecordForTimer, but the Rank's first and last speeds come from this record's own
	 * fixes, so both need firstLocation and currentLocation set.
	 */
	public void saveRecordIfNew(float type, long recordId, GPSManager gpsManager) {
		
		if (!HudSetting.fetch().getTestMode()) {
			String distance = "";

			// If getDistance fails, distance stays an empty string in the stored row.
			try {
				distance = GeocodingApi.getDistance(gpsManager.mRecordForTimer.getFirstLocation(), gpsManager.mRecordForTimer.getCurrentLocation())[0] + "";
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			// The timed record's recordId field is passed as the car profile id, separately from
			// the recordId parameter.
			int carProfileId = gpsManager.mRecordForTimer.getRecordId();

			String firstSpeed = toReadableSpeed(gpsManager.mRecordForTimer.firstLocation.getSpeed());
			String lastSpeed = toReadableSpeed(gpsManager.mRecordForTimer.currentLocation.getSpeed());

			String lat0 = "" + gpsManager.mRecordForTimer.getFirstLocation().getLatitude();
			String lon0 = "" + gpsManager.mRecordForTimer.getFirstLocation().getLongitude();
			String alt0 = "" + gpsManager.mRecordForTimer.getFirstLocation().getAltitude();
			String lat1 = "" + gpsManager.mRecordForTimer.getCurrentLocation().getLatitude();
			String lon1 = "" + gpsManager.mRecordForTimer.getCurrentLocation().getLongitude();
			String alt1 = "" + gpsManager.mRecordForTimer.getCurrentLocation().getAltitude();

			String createTime = getCreateTime();

			String addr = "";
			
			HudSetting.fetch().getToSixty();
			
			DatabaseProvider.updateSpeedRecord(carProfileId, recordId, firstSpeed, lastSpeed, lat0, lon0, alt0, lat1,
					lon1, alt1, createTime, distance, ToSixtySetting.getMaxSpeed(), addr);

			// The Rank repeats the run's start and end positions for upload; createTime is left
			// null and the country comes from the default locale.
			Rank r = new Rank();
			r.setRecord(type);
			r.setLat("" + gpsManager.mRecordForTimer.firstLocation.getLatitude());
			r.setLon("" + gpsManager.mRecordForTimer.firstLocation.getLongitude());
			r.setAlt("" + gpsManager.mRecordForTimer.firstLocation.getAltitude());
			r.setAddr("");
			r.setLatLast("" + gpsManager.mRecordForTimer.currentLocation.getLatitude());
			r.setLonLast("" + gpsManager.mRecordForTimer.currentLocation.getLongitude());
			r.setAltLast("" + gpsManager.mRecordForTimer.currentLocation.getAltitude());
			r.setCarName(ProfileSetting.fetch().getCarName());
			r.setNickName(ProfileSetting.fetch().getNikcName());
			r.setRegId("adsfasdfasdfsadf");
			r.setVendor(HudSetting.fetch().getProfile().getVendor());
			r.setType("" + ToSixtySetting.getMaxSpeed());
			r.setSpeedFirst(toReadableSpeed(this.firstLocation.getSpeed()));
			r.setSpeedLast(toReadableSpeed(this.currentLocation.getSpeed()));
			r.setCreateTime(null);
			r.setLocale(Locale.getDefault().getCountry());

			if (!HudSetting.fetch().getTestMode()) {
				AsyncTask<com.evvovex.android.hud.rank.Rank, Void, JSONObject> task = new AsyncTask<com.evvovex.android.hud.rank.Rank, Void, JSONObject>() {
					protected void onPreExecute() {
						super.onPreExecute();

					}

					// Runs off the main thread and uses only rs[0]; an IOException leaves the
					// result null.
					@Override
					protected JSONObject doInBackground(Rank... rs) {
						Rank r0 = rs[0];
						JSONObject json = null;

						try {
							json = MyApplication.connectJson(MyApplication.sTestDomain + "rank/put.json", r0);
						} catch (IOException e1) {

						}

						return json;
					}

					@Override
					protected void onPostExecute(final JSONObject json) {
						super.onPostExecute(json);
					}

				};
				// The two extra null arguments are ignored because doInBackground reads only the
				// first.
				task.execute(r, null, null);
			}
		}
		
	}
}
