/*
 * A process-wide singleton around the Android LocationManager. startListening either feeds a mock
 * "Test" provider from a background TestGps thread, or registers the best real provider plus a GPS
 * status listener. Every location received is stored in two SpeedRecord objects and then passed to
 * each registered GPSCallback, and status and provider events are forwarded the same way. The fix
 * state in isGPSFix is set on first fix or test restart, cleared after a minute without locations,
 * and each change is reported to the GpsFixCallbacks. incNum is shared between the location
 * listener and the test thread as the speed step.
 */
package com.evvovex.android.util.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.misc.SpeedRecord;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GPSManager {
	
	private static final String TAG = "GPSManager";

	/**
	 * A 1 ms interval with a 0 m distance asks the provider for updates as often as it can deliver
	 * them.
	 */
	private static final int gpsMinTime = 1; // minimum time interval between gps updates in milliseconds
	private static final int gpsMinDistance = 0; // minimum distance between gps updates in meters
	/**
	 * Called only from the constructor; it must run before startListening, because that method
	 * uses locationManager and both listeners set here.
	 */
	private void initGpsManager(Context context)
	{
		Log.e(TAG, "initGpsManager called");
		// mContext is static, so each new instance overwrites it for all instances.
		mContext = context;
		gpsCallback = new HashSet<GPSCallback>();

		locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

		gpsStatusListener = new GpsStatus.Listener()
		{		
			@Override
			public void onGpsStatusChanged(int event)
			{
				switch (event)
				{
					// setGPSFix notifies GpsFixCallbacks only if the value actually changes, so
					// repeated first-fix events are silent.
					case GpsStatus.GPS_EVENT_FIRST_FIX:
					Log.e(TAG,"GPS_EVENT_FIRST_FIX");
					setGPSFix(true);
					break;
					case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// a fix is lost once no location has arrived for a minute
					if (mRecordForLog.getCurrentLocation() != null && !isTest() && isGPSFix) {
						// The fix only ever drops here, never comes back; 60000 ms of silence
						// since the last onLocationChanged clears it, and only GPS_EVENT_FIRST_FIX
						// sets it again. Either change reaches the GpsFixCallbacks.
						setGPSFix((SystemClock.elapsedRealtime() - mLastLocationMillis) < 60000 && isGPSFix);
						Log.e(TAG, "GPS_EVENT_SATELLITE_STATUS" +isGPSFix);
					}

					break;
				}
				// Every event, including ones not handled above, is forwarded after the fix state
				// is updated, so callbacks already see the new isGPSFix.
				for(GPSCallback cb: gpsCallback)
				{
					cb.onGpsStatusChanged(event);
				}
			}
		};

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location)
			{
				// A record takes the first location it sees as both its first and its starting
				// maximum, but only while its first location is still null.
				if(mRecordForTimer.getFirstLocation() == null){
					mRecordForTimer.setFirstLocation(location);
					mRecordForTimer.setMaxLocation(location);
				}
				if(mRecordForLog.getFirstLocation() == null){
					mRecordForLog.setFirstLocation(location);
					mRecordForLog.setMaxLocation(location);
				}
				// The speed is in m/s, so 3.6 converts it to km/h. With a configured step of 1, a
				// test speed of 98 m/s (352.8 km/h) sets incNum to -1 and TestGps ramps down, and
				// a negative speed flips it back. getIncNum must hold a decimal integer, or
				// parseInt throws NumberFormatException.
				if(location.getSpeed() < 0){
					incNum = Integer.parseInt(HudSetting.fetch().getIncNum());
				}
				//if 350km 이상이라면
				if(location.getSpeed()*(3.6f) > 350){
					incNum = Integer.parseInt(HudSetting.fetch().getIncNum())*-1;
				}
				// Uses elapsedRealtime, the same clock as the satellite-status check, so
				// wall-clock changes do not affect the 60-second gap.
				mLastLocationMillis = SystemClock.elapsedRealtime();
				mRecordForTimer.setCurrentLocation(location);
				mRecordForLog.setCurrentLocation(location);

				mRecordForTimer.setData(location);
				mRecordForLog.setData(location);

				if (gpsCallback != null) {
					for (GPSCallback cb : gpsCallback)
						cb.onGPSUpdate(location);
				}

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras){

				for(GPSCallback cb: gpsCallback)
					cb.onStatusChanged(provider, status, extras);

			}

			@Override
			public void onProviderEnabled(String provider)
			{
				// Whatever provider was enabled last becomes the name passed to GpsFixCallbacks.
				currentProvider = provider;

				// Enabling the real "gps" provider ends test mode: stopTest interrupts the test
				// thread, clears the fix and resets both records.
				if(TextUtils.equals(provider, "gps"))
				{
					stopTest();
				}

				for(GPSCallback cb: gpsCallback)
					cb.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider)
			{
				for(GPSCallback cb: gpsCallback)
					cb.onProviderDisabled(provider);
			}
		};
    }


	/**
	 * One Runnable is shared by every test thread, so its state lives in GPSManager fields rather
	 * than in the Runnable.
	 */
	TestGps mTestGps = new TestGps();
	// The thread running mTestGps, the one a restart or stop interrupts.
	private Thread mTestThread;

	/**
	 * Runs once a second while HudSetting test mode is on, pushing a built location into the
	 * "Test" mock provider, which the listener registered in startListening receives like a real
	 * fix.
	 */
	class TestGps implements Runnable {

		@Override
		public void run() {
			testSpeed = 0.0f;
			currentProvider = "Test";
			int k=0;

			try {
				while (HudSetting.fetch().getTestMode()) {
					Thread.sleep(1000);
					Location location = new Location("Test");
					// Each tick moves both coordinates by 0.0001 degrees, so with k=3 the latitude
					// is 36.3664869 + 0.0003. The modulo wraps k after a million ticks.
					location.setLatitude(36.3664869 + (k % 1000000) * 0.0001f);
					location.setLongitude(127.3828023 + (k % 1000000) * 0.0001f);

					k++;
					// forceStopMoving pins the speed at 0, isRandom picks a whole value from 0 to
					// 21 m/s, and otherwise the ramp value is used.
					if (forceStopMoving == true) {
						testSpeed = 0;
						location.setSpeed(testSpeed);
					} else {
						if (isRandom == true) {
							location.setSpeed((float)new Random().nextInt(22) * 1.0f);
						} else {

							location.setSpeed(testSpeed);
						}
					}
					// The step is added after use, so with incNum 1 the speeds sent are 0, 1, 2
					// m/s and so on. It still runs when random speeds are in use.
					testSpeed += (float)incNum;

					location.setBearing((float)new Random().nextInt(360) * 1.0f);

					location.setTime(System.currentTimeMillis());

					if (locationManager != null) {
						try {
							// A failed mock push is only printed, and the loop keeps going on the
							// next tick.
							locationManager.setTestProviderLocation("Test", location);
						} catch ( Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Runs whether the loop ends by interrupt or because test mode was turned off.
				currentProvider = "GPS";
			}
		}
	}

	public boolean isGPSFix() {
		return isGPSFix;
	}

	public void addGpsFixCallback(GpsFixCallback cb) {
		GpsFixCallbackList.add(cb);
	}

	/**
	 * Synchronized, so concurrent callers cannot interleave the compare and the assignment. The
	 * log prints the old value because it runs before the assignment.
	 */
	private synchronized void setGPSFix(boolean isFix) {
		Log.e(TAG,"setGPSFix " + isGPSFix);
		if (isFix != isGPSFix) {
			for(GpsFixCallback cb: GpsFixCallbackList) {
				cb.onGpsCallbackUpdate(isFix,currentProvider);
			}
		}
		isGPSFix = isFix;
	}

	/**
	 * Holds "GPS" normally, "Test" while a test thread runs, or the last name received by
	 * onProviderEnabled.
	 */
	public	String currentProvider = "GPS";
	/**
	 * The per-second speed step in m/s used by TestGps; onLocationChanged flips its sign at the
	 * speed limits.
	 */
	private int incNum = 1;
	private static GPSManager gpsManager = null;
	public LocationManager locationManager = null;
	private LocationListener locationListener = null;
	private GpsStatus.Listener gpsStatusListener = null;
	private Set<GPSCallback> gpsCallback = null;

	/**
	 * While true, satellite-status events never clear the fix.
	 */
	private boolean sTest = false;
	private boolean isGPSFix = false;
	/**
	 * This class never removes callbacks from this set.
	 */
	private Set<GpsFixCallback> GpsFixCallbackList = new HashSet<GpsFixCallback>();
	
	public int getIncNum() {
		return incNum;
	}
	

	public void setIncNum(int incNum) {
		this.incNum = incNum;
	}
	//Coarse location
	public static Criteria createCoarseCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}
	
	/**
	 * Differs from the coarse criteria only in accuracy; createHighAcceCriteria additionally
	 * requires speed, and it is the only one startListening uses.
	 */
	public static Criteria createFineCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}
	
	public static Criteria createHighAcceCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		c.setSpeedRequired(true);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
	
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}


	public void setTest(boolean b) {
		sTest = b;
	}
	public boolean isTest() {
		return sTest;
	}
	/**
	 * Synchronized, so concurrent first calls create a single instance; the context passed to
	 * later calls is ignored.
	 */
	public static synchronized GPSManager getInstance(Context context)
	{
		if (gpsManager == null)
		{
			gpsManager = new GPSManager(context);
		}
		return gpsManager;
	}
	
	static Context mContext;
	public GPSManager(Context context) {
		initGpsManager(context);
		mRecordForTimer = new SpeedRecord();
		mRecordForLog = new SpeedRecord();
	}
	
	public SpeedRecord mRecordForTimer;
	public SpeedRecord mRecordForLog;
	public long i = 0;
	
	/**
	 * Marks the fix present before any location arrives and resets only the timer record, then
	 * swaps in a new test thread.
	 */
	public void restartTest() {
		Log.e(TAG,"restartTest() called");
		setGPSFix(true);
		mRecordForTimer.init();

		Thread gpsThread = new Thread(mTestGps);
		gpsThread.setName("GPS");

		// Interrupting the previous test thread stops its TestGps loop; the short sleep gives it
		// time to exit before the new one starts.
		gpsThread.getThreadGroup().list();
		if (mTestThread != null) mTestThread.interrupt();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		gpsThread.getThreadGroup().list();
		mTestThread = gpsThread;
		gpsThread.start();

	}
	
	/**
	 * Sets the provider and clears the fix before interrupting the test thread, then resets both
	 * records.
	 */
	public void stopTest() {
		currentProvider = "GPS";
		setGPSFix(false);
		Log.e(TAG,"stopTest() called");

		Thread gpsThread = new Thread(mTestGps);
		gpsThread.setName("GPS");

		gpsThread.getThreadGroup().list();
		if (mTestThread != null) mTestThread.interrupt();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		gpsThread.getThreadGroup().list();

		mRecordForLog.init();
		mRecordForTimer.init();

	}
	
	public void startListening()
	{
		Log.e(TAG,"startListening() called");
		// Cleared first so that a later first fix or restartTest reports a change.
		setGPSFix(false);
		Criteria criteria = createHighAcceCriteria();

		if (HudSetting.fetch().getTestMode()) {
			String bestProvider = "Test";
			Log.e("", " test mode enalbed");
			try {
				// An existing "Test" provider is removed first, because addTestProvider throws
				// IllegalArgumentException if it already exists. A failure here, for example when
				// none exists, is ignored.
				locationManager.removeTestProvider(bestProvider);
			}catch (Exception e){
				e.printStackTrace();
			}

			try {
				locationManager.addTestProvider(bestProvider, false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
				locationManager.setTestProviderEnabled(bestProvider, true);
				locationManager.requestLocationUpdates(bestProvider, gpsMinTime, gpsMinDistance, locationListener);

				restartTest();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		else
		{	Log.e("", " test mode disabled");

			// The status listener is added only in this branch, so fix loss by silence applies
			// only to real providers.
			locationManager.addGpsStatusListener(gpsStatusListener);
			String bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider != null && bestProvider.length()>0)
			{
				locationManager.requestLocationUpdates(bestProvider, gpsMinTime ,gpsMinDistance, locationListener);
				Log.e(TAG,"requestLocationUpdates() called");
			}
			else
			{
				// If no enabled provider matches the criteria, the listener is registered on every
				// enabled one and may receive interleaved locations. If none is enabled, no
				// updates are requested at all.
				List<String> providers = locationManager.getProviders(true);
				for (String provider : providers) {
					locationManager.requestLocationUpdates(provider, gpsMinTime ,gpsMinDistance, locationListener);
					Log.e(TAG,"requestLocationUpdates() called");
				}
			}

		}
	}
	public Set<GPSCallback> getGPSCallback()
	{
		// Returns the live set, so callers' changes affect dispatch.
		return gpsCallback;
	}
	
	public void addGPSCallback(GPSCallback cb)
	{
		// HashSet.add keeps an existing equal element, so removing it first makes the set hold the
		// newly given instance.
		gpsCallback.remove(cb);
		gpsCallback.add(cb);
	}
	
	public void removeGPSCallback(GPSCallback cb)
	{
		gpsCallback.remove(cb);
	}
	
	public void removeAllGPSCallback()
	{
		gpsCallback.clear();
	}
	
	public void stopListening() {
		Log.e(TAG,"stopListening() called");
		// Set directly rather than through setGPSFix, so GpsFixCallbacks are not notified.
		isGPSFix = false;
		if(locationManager != null && locationListener != null) {
			// Each removal has its own try, so one failure does not skip the others;
			// removeTestProvider throws when no "Test" provider exists. The TestGps thread keeps
			// running until it is interrupted or test mode is turned off.
			try {
				locationManager.removeGpsStatusListener(gpsStatusListener);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				locationManager.removeUpdates(locationListener);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				locationManager.removeTestProvider("Test");
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * These public fields are read by TestGps on every tick.
	 */
	public boolean forceStopMoving = false;
	public boolean isRandom = false;
	public float testSpeed = 0;

	
	
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Static; it holds the accuracy of the last location accepted by isBetterLocation and is left
	 * unchanged when a location is rejected.
	 */
	public static float mAccuracy = 0.0f;
	public long mLastLocationMillis;

	/**
	 * A null currentBestLocation accepts any location. Otherwise a location more than 120000 ms
	 * newer wins and one more than 120000 ms older loses. Within that window, for example a newer
	 * fix at 30 m against 20 m, the delta is 10, so it is accepted only from the same provider; at
	 * 230 m it is rejected. The int cast truncates, so 20.7 against 20.0 counts as equal accuracy.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean bLocation = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			mAccuracy = location.getAccuracy();
			bLocation = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				mAccuracy = location.getAccuracy();
				bLocation = true;
			} else if (isSignificantlyOlder) {

				bLocation = false;

				// If the new location is more than two minutes older, it must be worse
			} else {

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					mAccuracy = location.getAccuracy();
					bLocation = true;
				} else if (isNewer && !isLessAccurate) {
					mAccuracy = location.getAccuracy();
					bLocation = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					mAccuracy = location.getAccuracy();
					bLocation = true;
				}
			}
		}
		return bLocation;
	}
/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
