/*
 * Runs GPS tracking in the background. Each start re-initialises GPSManager's records, opens a new
 * speed-log row, posts an ongoing notification and starts listening. Location updates pass from
 * onGPSUpdate to callbackHandler, which rewrites the notification with speed, drive time and
 * distance. Fix changes come through onGpsCallbackUpdate and swap the icon. notifyGps relies on
 * nb, contentView and mNotificationManager, which buildNotification sets.
 */
package com.evvovex.android.hud;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.dbutil.DatabaseProvider;
import com.evvovex.android.hud.misc.Misc;
import com.evvovex.android.hud.misc.SpeedRecord;
import com.evvovex.android.util.gps.GPSCallback;
import com.evvovex.android.util.gps.GPSManager;
import com.evvovex.android.util.gps.GpsFixCallback;

public class GpsService extends Service implements GPSCallback, GpsFixCallback {
	/**
	 * Notification id shared by buildNotification, notifyGps and onDestroy, so every update
	 * replaces the same notification and onDestroy removes it.
	 */
	private static int ID_ = 1;
	private static final String TAG = "GpsService";

	public static final String COMMAND = "command";
	public static final String GATHERER_ACTION = "com.kpst.gatherer.GATHERER";

	PendingIntent contentIntent;

	// for notification
	static NotificationManager mNotificationManager;
	NotificationCompat.Builder nb;
	RemoteViews notificationView;
	Notification notification;

	GPSManager mGpsManager;
	HudSetting hudSetting;

	Location currentLocation;
	long when;

	// widget
	RemoteViews contentView;

	int i = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.e(TAG, "onDestroy() called");
		// stop location update
		if (mGpsManager != null) {
			mGpsManager.stopListening();
		}

		// destroy notification
		mNotificationManager.cancel(GpsService.ID_);
		stopForeground(true);
		return;
	}

	/**
	 * Runs initGps on every start request, so each startService call resets the timer record and
	 * track and opens a new log row.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initGps();

		GPSManager.getInstance(getApplicationContext()).addGPSCallback(this);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Broadcasts the given text in the command extra under the gatherer action; initGps sends an
	 * empty command when the GPS provider is off.
	 */
	static void sendCommand(Context context, String command) {
		Intent intent = new Intent("com.kpst.gatherer.GATHERER");
		intent.putExtra("command", command);
		context.sendBroadcast(intent);
	}

	private void initGps() {
		hudSetting = HudSetting.fetch();

		// setting up for GPS
		mGpsManager = GPSManager.getInstance(this);
		mGpsManager.addGpsFixCallback(this);

		// build notification bar
		buildNotification();

		mGpsManager.mRecordForTimer = new SpeedRecord();

		// 로깅을 위한 트랙초기화
		mGpsManager.mRecordForLog.init();

		// 로깅을 위한 DB초기화
		int recordId = DatabaseProvider.insertSpeedLog(0, "", "", "", "", "", "", "", "", "", 0.0f, "", "", "", "");
		// The row inserted just above, with zeros and empty strings, gives the log record its id
		// before any track data exists.
		mGpsManager.mRecordForLog.setRecordId(recordId);

		// The test_mode flag read below comes from these default preferences.
		Misc.mPref = PreferenceManager.getDefaultSharedPreferences(this);
		Misc.mEditor = Misc.mPref.edit();

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!statusOfGPS) {
			sendCommand(this, "");
		}

		// Test mode is set before startListening so the first updates already use it.
		mGpsManager.setTest(Misc.mPref.getBoolean("test_mode", false));
		mGpsManager.startListening();
	}

	/**
	 * Posts the initial searching state with the disabled icon. The layout's stop button launches
	 * ActivityEmpty with the stop action, and tapping the notification opens ActivityIndex.
	 */
	private void buildNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		nb = new NotificationCompat.Builder(this);
		nb.setWhen(System.currentTimeMillis());
		nb.setContentTitle(getString(R.string.msg_gps_searching));
		nb.setSmallIcon(R.drawable.gpsbutton_disabled);
		nb.setOngoing(true);

		contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.imageview_gps, R.drawable.gpsbutton_disabled);
		contentView.setTextViewText(R.id.title, getString(R.string.msg_gps_searching));
		nb.setContent(contentView);

		Intent intentVoid = new Intent(this, ActivityEmpty.class);
		intentVoid.setAction("stop");

		PendingIntent pendingLaunchIntent = PendingIntent.getActivity(getBaseContext(), 0, intentVoid, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.button_stop, pendingLaunchIntent);

		Intent i = new Intent(this, ActivityIndex.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		nb.setContentIntent(pendingIntent);

		mNotificationManager.notify(ID_, nb.getNotification());
	}

	/**
	 * 노티를 업데이트 하는 메소드
	 */
	public synchronized void notifyGps(String title, String body, String info, int icon, boolean needChange) {

		// When needChange is true the old notification is cancelled before the icon changes, so a
		// fix gained or lost posts a new notification rather than editing the shown one.
		if (needChange) {
			Log.e(TAG, "needChange and isfixed = " + GPSManager.getInstance(GpsService.this).isGPSFix());

			// when GPS state is changing - completely destroing
			mNotificationManager.cancel(ID_);
			nb.setSmallIcon(icon);
		}

		Log.e(TAG, "needChange and isfixed = " + GPSManager.getInstance(GpsService.this).isGPSFix());

		// Builder
		nb.setWhen(System.currentTimeMillis());
		nb.setSmallIcon(icon);
		nb.setOngoing(true);

		// create notification
		nb.getNotification().contentView.setImageViewResource(R.id.imageview_gps, icon);

		// A provider named Test marks test mode, so " - Test Mode" is appended to the title, for
		// example after the speed text.
		if(TextUtils.equals(info, "Test")) {
			title += " - Test Mode";
		}
		
		nb.setContentTitle(title);
		nb.setContentText(body);

		nb.getNotification().contentView.setTextViewText(R.id.title, title);
		nb.getNotification().contentView.setTextViewText(R.id.text, body);

		// An empty body, as onGpsCallbackUpdate sends, hides the third line of the layout.
		if (TextUtils.isEmpty(body)) {
			contentView.setViewVisibility(R.id.line3, View.GONE);
		} else {
			contentView.setViewVisibility(R.id.line3, View.VISIBLE);
		}

		mNotificationManager.notify(ID_, nb.getNotification());
	}

	long callNum = 0;
	/**
	 * Built without a Looper argument, so it runs on the thread that constructed the service;
	 * onGPSUpdate only posts here, and all notification work happens on that thread.
	 */
	final Handler callbackHandler = new Handler() {
		@Override
		synchronized public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0: // new location from onGPSUpdate

				currentLocation = (Location) msg.obj;

				float speed = SpeedRecord.toCurrentSpeedUnitMeterPerSec(currentLocation.getSpeed());

				// only update - notification bar
				String line1 = SpeedRecord.toReaderbleText(speed, 0) + " " + hudSetting.getSpeedUnit();
				String line2 = mGpsManager.mRecordForLog.getDriveTimeText() + "      " + mGpsManager.mRecordForLog.getDriveDistanceText() + " km";

				// Post-increment means updates with callNum 0, 10, 20 and so on refresh the
				// notification, so nine of every ten locations only change currentLocation.
				if (callNum++ % 10 == 0) {
					if (!mGpsManager.isGPSFix()) {
						notifyGps(line1, line2, mGpsManager.currentProvider, R.drawable.gpsbutton_disabled, false);
					} else {
						notifyGps(line1, line2, mGpsManager.currentProvider, R.drawable.gpsbutton_normal, false);
					}
				}
			}
		}
	};

	@Override
	public void onGPSUpdate(Location location) {
		Message msg = Message.obtain(callbackHandler, 0, location);
		callbackHandler.sendMessage(msg);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	/**
	 * Scans every running service for this class name; because the name is a literal, renaming or
	 * moving the class needs this string changed too.
	 */
	public static boolean running(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.evvovex.android.hud.GpsService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fix changes keep the searching title and an empty body and swap only the icon, with
	 * needChange true so the old notification is cancelled first.
	 */
	@Override
	public void onGpsCallbackUpdate(boolean fixed, String provider) {
		if (fixed) {
			notifyGps(getString(R.string.msg_gps_searching), "", provider, R.drawable.gpsbutton_normal, true);
		} else {
			notifyGps(getString(R.string.msg_gps_searching), "", provider, R.drawable.gpsbutton_disabled, true);
		}
	}
}
