/*
 * Tests GpsService and the parts around it: its ongoing notification as fixes arrive, the home
 * screen stopping it, the GPS-off dialog, the notification's stop button and the boot broadcast.
 * Each test runs the service or activity through Robolectric controllers and feeds fixes and GPS
 * status events through HudTestCase's DeviceLocationShadow. It reads the results from the shadow
 * notification manager, from the recorded started and stopped intents, or from the database.
 */
package com.evvovex.android.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.provider.Settings;

import com.evvovex.android.hud.config.HudSetting;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class GpsServiceTest extends HudTestCase {

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Notification while driving, a SpeedLog row per start, cancelled on destroy. */
	@Test
	public void notificationFollowsTheDriveEveryTenthFix() {
		ServiceController<GpsService> service = startGpsService();
		// Notification id 1 is the one the service posts, and before any fix its title is the
		// searching message.
		Notification searching = shadowOf(notifications()).getNotification(1);
		assertEquals(app().getString(R.string.msg_gps_searching), searching.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((searching.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.layout.notification, searching.contentView.getLayoutId());
		// Each start command adds one SpeedLog row: the count is 1 here and 2 after the second
		// start below.
		assertEquals(1, count("SELECT count(*) FROM SpeedLog"));

		long start = System.currentTimeMillis();
		// 10 m/s is 36 km/h, shown as "36 KPH". The icon stays disabled because no first-fix
		// status event has come yet.
		drive(37.0, 127.0, 10f, start);
		Notification first = shadowOf(notifications()).getNotification(1);
		assertEquals("36 KPH", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.gpsbutton_disabled, first.getSmallIcon().getResId());

		// The first-fix status event alone switches the small icon to the normal one.
		gps().sendGpsStatus(GpsStatus.GPS_EVENT_FIRST_FIX);
		Notification fixed = shadowOf(notifications()).getNotification(1);
		assertEquals(R.drawable.gpsbutton_normal, fixed.getSmallIcon().getResId());
		// The nine fixes after the first, one second apart, leave the title at the searching
		// message rather than a speed.
		for (int i = 1; i < 10; i++) {
			drive(37.0 + i * 0.001, 127.0, 20f, start + i * 1000);
			assertEquals(app().getString(R.string.msg_gps_searching), shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		}
		// The next fix shows a speed again: 20 m/s gives "72 KPH". The text is the elapsed time,
		// 10 s after the first fix, then the distance: 37.0 to 37.01 is 0.01 degree of latitude,
		// about 1.110 km.
		drive(37.01, 127.0, 20f, start + 10000);
		Notification tenth = shadowOf(notifications()).getNotification(1);
		assertEquals("72 KPH", tenth.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("0:00:10      1.110 km", tenth.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.gpsbutton_normal, tenth.getSmallIcon().getResId());

		startGpsService();
		assertEquals(2, count("SELECT count(*) FROM SpeedLog"));
		// Destroying the service takes notification 1 away.
		service.destroy();
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	/** Leaving the home screen stops the service unless it is to run in the background. */
	@Test
	public void homeScreenStopsTheServiceUnlessItRunsInBackground() {
		// Setup then destroy is a full visit to the home screen, and with background off, its
		// destroy stops GpsService.
		Robolectric.buildActivity(ActivityIndex.class).setup().destroy();
		assertEquals(GpsService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		HudSetting.fetch().setBackground(true);
		Robolectric.buildActivity(ActivityIndex.class).setup().destroy();
		assertNull(shadowOf(app()).getNextStoppedService());
	}

	/**
	 * GPS off at start opens the dialog whose Yes leads to the location settings; either
	 * button closes the dialog's activity.
	 */
	@Test
	public void gpsOffOpensTheLocationSettingsDialog() {
		// Turning the GPS provider off before the start makes the service open
		// ActivityDialogGpsStatus instead of waiting for fixes.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startGpsService();
		Intent dialog = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActivityDialogGpsStatus.class.getName(), dialog.getComponent().getClassName());

		// Robolectric only records started activities, so the recorded intent is launched here by
		// hand.
		ActivityDialogGpsStatus activity = Robolectric.buildActivity(ActivityDialogGpsStatus.class, dialog).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismiss listener is delivered through the main looper, so idle runs it, and the
		// resulting finish, before isFinishing is checked.
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(ActivityDialogGpsStatus.class, dialog).setup().get();
		// A fresh activity stays open until a button is pressed.
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	/** The notification's stop button stops the service, which takes its notification away. */
	@Test
	public void stopButtonStopsTheService() throws Exception {
		ServiceController<GpsService> service = startGpsService();
		Notification notification = shadowOf(notifications()).getNotification(1);
		Intent stop = new Intent(app(), ActivityEmpty.class).setAction("stop");
		// FLAG_NO_CREATE returns only an existing PendingIntent, so a non-null result shows the
		// service registered one matching this component and action.
		assertTrue(android.app.PendingIntent.getActivity(app(), 0, stop, android.app.PendingIntent.FLAG_NO_CREATE) != null);

		// Create alone is enough, because ActivityEmpty acts and finishes inside onCreate.
		ActivityEmpty empty = Robolectric.buildActivity(ActivityEmpty.class, stop).create().get();
		assertTrue(empty.isFinishing());
		assertEquals(GpsService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	/** On boot the service starts only in background mode and when not already running. */
	@Test
	public void bootStartsTheServiceOnlyInBackgroundMode() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app().sendBroadcast(boot);
		idle();
		// With background off, the boot broadcast starts nothing.
		assertNull(shadowOf(app()).getNextStartedService());

		HudSetting.fetch().setBackground(true);
		app().sendBroadcast(boot);
		idle();
		assertEquals(GpsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Listing GpsService among the running services makes the same broadcast skip the start.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), GpsService.class);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(running));
		app().sendBroadcast(boot);
		idle();
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
