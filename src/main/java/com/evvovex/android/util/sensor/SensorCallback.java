/*
 * KSensorManager calls this at most once per polling interval with the accelerometer event.
 */
package com.evvovex.android.util.sensor;

import android.hardware.SensorEvent;

public interface SensorCallback {
	public void onSensorUpdate(SensorEvent event);
}
