/*
 * Robolectric tests that build the HUD speed activity, feed it GPS fixes through the HudTestCase
 * helpers, and read back the text views, the dial fields, the shared preferences and the SpeedLog
 * tables. The first test drives in km/h with the graph on. The second switches to MPH with the
 * compass on. Every HudSetting change is made before the activity is built.
 */
package com.evvovex.android.hud.speedview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovex.android.hud.HudTestCase;
import com.evvovex.android.hud.R;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.misc.Misc;
import com.evvovex.android.util.gps.GPSManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;

public class SpeedViewTest extends HudTestCase {

	/** A drive of several fixes on the HUD speed view. */
	@Test
	public void speedViewFollowsTheDrive() throws Exception {
		startGpsService();
		HudSetting.fetch().setShowGraph(true);
		FragmentActivitySpeedView activity = Robolectric.buildActivity(FragmentActivitySpeedView.class).setup().get();
		idle();
		View gpsButton = activity.findViewById(R.id.imagebutton_gps_top);
		// Before any fix the GPS button is disabled and carries an animation. It is enabled only
		// after the first-fix status and a later fix have been sent.
		assertFalse(gpsButton.isEnabled());
		assertNotNull(gpsButton.getAnimation());
		// The graph is switched on and the compass is not, so the compass is gone and the chart is
		// visible.
		assertEquals(View.GONE, activity.findViewById(R.id.compass_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chart).getVisibility());

		long start = System.currentTimeMillis();
		// The two fixes are ten seconds and 0.001 degrees of latitude apart. The speed argument is
		// in m/s: 20 gives 20 × 3.6 = 72 km/h. One thousandth of a degree of latitude is about
		// 0.111 km. 10000 ms shows as 0:00:10 in the long form and 00:10 in the short log form.
		drive(37.0, 127.0, 10f, start);
		gps().sendGpsStatus(GpsStatus.GPS_EVENT_FIRST_FIX);
		drive(37.001, 127.0, 20f, start + 10000);
		assertTrue(gpsButton.isEnabled());
		assertEquals("72", text(activity, R.id.mtextview_speed));
		assertEquals("0:00:10", text(activity, R.id.mtextview_drive_time));
		assertEquals("0.111", text(activity, R.id.mtextview_drive_distance));
		assertEquals("0:00:10", text(activity, R.id.textview_drive_time_top));
		assertEquals("00:10", GPSManager.getInstance(app()).mRecordForLog.getDriveTimeShortText());
		assertEquals("km/h", text(activity, R.id.textview_speed_unit));
		SpeedView dial = (SpeedView) activity.findViewById(R.id.speedview);
		assertEquals("KPH", dial.mTitle);
		assertEquals(72f + 1.242742f, dial.mHandTarget, 0.01f);

		// The rows may be written later than the fix, so await polls until the counts match: one
		// SpeedLogDetail row per fix, and one SpeedLog row with record 10 and more than 0.11 km.
		await(() -> count("SELECT count(*) FROM SpeedLogDetail") == 2);
		await(() -> count("SELECT count(*) FROM SpeedLog WHERE record = 10 AND distance > 0.11") == 1);

		View tab1 = activity.findViewById(R.id.tab1);
		// Clicking the first tab hides it and shows the second.
		tab1.performClick();
		assertEquals(View.GONE, tab1.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab2).getVisibility());

		TextView speed = (TextView) activity.findViewById(R.id.mtextview_speed);
		// A click on the speed text moves its colour from index 0 to index 1 of Misc.mTextColors
		// and stores that index as speed_color_number.
		speed.performClick();
		assertEquals(Misc.mTextColors[1], speed.getCurrentTextColor());
		assertEquals(1, Misc.mPref.getInt("speed_color_number", 0));
	}

	/**
	 * In MPH the numbers, the unit label and the dial title follow the unit; the compass shows when
	 * set and listens again when attached again.
	 */
	@Test
	public void speedViewShowsMilesPerHour() {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager has no accelerometer until one is added, so the compass
		// would have no sensor to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		startGpsService();
		HudSetting.fetch().setSpeedUnit(HudSetting.SPEED_UNIT.MPH);
		HudSetting.fetch().setShowCompass(true);
		FragmentActivitySpeedView activity = Robolectric.buildActivity(FragmentActivitySpeedView.class).setup().get();
		idle();
		CompassView compass = (CompassView) activity.findViewById(R.id.compass_view);
		assertEquals(View.VISIBLE, compass.getVisibility());
		ViewGroup parent = (ViewGroup) compass.getParent();
		// Removing and adding the compass again detaches and reattaches it. The check below shows
		// that it is registered with the sensor manager again after the reattach.
		parent.removeView(compass);
		parent.addView(compass);
		assertTrue(shadowOf(sensors).hasListener(compass));
		// setShowGraph is not called in this test, so the chart is gone.
		assertEquals(View.GONE, activity.findViewById(R.id.chart).getVisibility());
		// 20 m/s is about 44.7 mph, which is shown rounded as 45.
		drive(37.0, 127.0, 20f, System.currentTimeMillis());
		assertEquals("45", text(activity, R.id.mtextview_speed));
		assertEquals("mile/h", text(activity, R.id.textview_speed_unit));
		assertEquals("MPH", ((SpeedView) activity.findViewById(R.id.speedview)).mTitle);
	}

	private static String text(FragmentActivitySpeedView activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
