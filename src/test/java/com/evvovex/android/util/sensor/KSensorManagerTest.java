/*
 * Tests that KSensorManager passes accelerometer events to its callback no more than once per 300
 * ms interval, and passes none after stopListening. Robolectric's shadow sensor manager delivers
 * the events, and real sleeps let the interval pass.
 */
package com.evvovex.android.util.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.evvovex.android.hud.HudTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class KSensorManagerTest extends HudTestCase {

	/** Accelerometer events reach the callback at most once per interval, until stopped. */
	@Test
	public void callbackGetsAtMostOneEventPerInterval() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Without this the shadow manager has no accelerometer for startListening to register
		// with.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final List<SensorEvent> received = new ArrayList<SensorEvent>();
		KSensorManager manager = new KSensorManager();
		manager.setInterval(300);
		manager.setSensorCallback(event -> received.add(event));
		manager.startListening(app());

		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0f, 9.8f, 0f }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		// An event sent within 300 ms of startListening does not reach the callback.
		assertEquals(0, received.size());
		// 350 ms is past the 300 ms interval. Of the two events that follow, only the first gets
		// through.
		Thread.sleep(350);
		shadowOf(sensors).sendSensorEventToListeners(event);
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals(1, received.size());
		Thread.sleep(350);
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals(2, received.size());

		// A second instance made here must not keep the first from stopping. After stopListening,
		// even an event past the interval is not passed on.
		new KSensorManager();
		manager.stopListening();
		Thread.sleep(350);
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals(2, received.size());
	}
}
