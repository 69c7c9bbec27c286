package com.evvovex.android.hud;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric refuses GpsStatus listeners on every SDK above 30, while Android refuses them only
 * to apps that target above 30; this app targets 22, so here they are kept as a device keeps them.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {
	private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
	}

	/** A GPS status event, such as GpsStatus.GPS_EVENT_FIRST_FIX, as the device sends it. */
	public void sendGpsStatus(int event) {
		for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsStatusListeners)) {
			listener.onGpsStatusChanged(event);
		}
	}
}
