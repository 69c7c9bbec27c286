package com.evvovex.android.util.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer of the phone.
 */
public class KSensorManager {

	/**
	 * The manager and callback are static, so every instance shares them; each instance keeps its
	 * own listener, so stopping one leaves the others registered.
	 */
	private static SensorManager sSensorManager = null;
	private static Sensor sSensor;
	private SensorEventListener mSensorListener = null;
	private static SensorCallback sSensorCallback = null;

	/******************* Polling Interval (in milliseconds) **********************/
	private long mInterval = 100;
	/***************************/

	private long mLastUpdate = 0;

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public SensorCallback getSensorCallback() {
		return sSensorCallback;
	}

	/**
	 * Sets the shared callback for all instances; it must be set before listening starts or
	 * updates throw.
	 */
	public void setSensorCallback(SensorCallback finCallback) {
		KSensorManager.sSensorCallback = finCallback;
	}

	@SuppressWarnings("deprecation")
	public KSensorManager() {
		mLastUpdate = System.currentTimeMillis();
		mSensorListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				// only allow one update per polling interval.
				long actualTime = System.currentTimeMillis();
				// Throttles updates: with the default 100 ms, events at 0, 40 and 120 ms pass only
				// at 0 and 120.
				if (actualTime - mLastUpdate >= mInterval) {
					mLastUpdate = actualTime;
					sSensorCallback.onSensorUpdate(event);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

		};

	}

	/**
	 * The system manager is looked up once and reused until stopListening clears it.
	 */
	public void startListening(Context context) {
		if (sSensorManager == null) {
			sSensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}

		sSensor = sSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sSensorManager.registerListener(mSensorListener, sSensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stopListening() {
		try {
			if (sSensorManager != null) {
				sSensorManager.unregisterListener(mSensorListener);
			}
			// Clearing the manager makes the next start look it up again from the given context.
			sSensorManager = null;
		} catch (Exception e) {
		}
	}
}
