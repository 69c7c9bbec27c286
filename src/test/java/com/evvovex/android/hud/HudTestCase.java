package com.evvovex.android.hud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import asia.sonix.android.orm.AbatisService;

import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.util.gps.GPSManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import rankserver.RankServer;

/**
 * Runs under Robolectric with the app as the manifest declares it. The app keeps process-wide
 * singletons, which Robolectric does not reset between tests: they are cleared after each test so
 * that the next application starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocationShadow.class)
public abstract class HudTestCase {

	protected MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected DeviceLocationShadow gps() {
		return (DeviceLocationShadow) Shadow.extract(app().getSystemService(Context.LOCATION_SERVICE));
	}

	/** A fix from the GPS provider at the given speed (m/s), delivered as the device does. */
	protected void drive(double lat, double lon, float speed, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setTime(time);
		// The clock moves a second before each fix, so consecutive fixes lie a second apart in
		// elapsed time and the fix's elapsed time is read after the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivered to the registered listeners. idle() then runs what they posted.
		gps().simulateLocation(location);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock keeping pace, until the condition holds, for work that other
	 * threads finish.
	 */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline of 10 s. Each round sleeps 20 ms for the other threads and moves the
		// looper clock by the same amount.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Starts the ranking server stand-in on this machine and points the app at it. */
	protected void startRankServer() throws Exception {
		// Port 0 lets the system choose a free port. The app's domain is built from the chosen
		// one.
		rankServer = new RankServer(0);
		MyApplication.sTestDomain = "http://127.0.0.1:" + rankServer.getPort() + "/";
	}

	/** Starts the GPS service as the home screen does. */
	protected ServiceController<GpsService> startGpsService() {
		// No flags, start id 1. idle() runs what create and the start command posted.
		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
		idle();
		return service;
	}

	protected int count(String sql) {
		Cursor cursor = AbatisService.getInstance(app()).getReadableDatabase().rawQuery(sql, null);
		try {
			// Expects a query with at least one row whose first column is an int, such as
			// count(*).
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	private RankServer rankServer;

	@After
	public void resetSingletons() throws Exception {
		if (rankServer != null) {
			rankServer.stop();
		}
		// The old GPSManager stops listening before the static field is cleared. Otherwise it
		// would keep listening beside the next test's new one.
		HudSetting.fetch().setTestMode(false);
		GPSManager.getInstance(MyApplication.mContext).stopListening();
		// Reflection on the field name "gpsManager": renaming that field breaks this reset.
		Field manager = GPSManager.class.getDeclaredField("gpsManager");
		manager.setAccessible(true);
		manager.set(null, null);
	}
}
