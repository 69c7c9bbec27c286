package com.evvovex.android.hud;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's location manager as Android gives it to this app, which targets SDK 16, where
 * Robolectric's falls short: GpsStatus listeners (Robolectric refuses them above SDK 30 whatever
 * the target) and test providers, whose locations Android completes for such an app and delivers.
 */
@Implements(LocationManager.class)
public class DeviceLocationShadow extends ShadowLocationManager {
	private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();
	private final List<String> testProviders = new ArrayList<String>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// Kept here because Robolectric would refuse them. sendGpsStatus replays events to this
		// list.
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
		// Iterates a copy, so a listener may remove itself while it is being called.
		for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsStatusListeners)) {
			listener.onGpsStatusChanged(event);
		}
	}

	@Implementation
	protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
			boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing,
			int powerRequirement, int accuracy) {
		testProviders.add(name);
		// A new test provider starts disabled until setTestProviderEnabled turns it on.
		setProviderEnabled(name, false);
	}

	@Implementation
	protected void setTestProviderEnabled(String name, boolean enabled) {
		setProviderEnabled(name, enabled);
	}

	@Implementation
	protected void removeTestProvider(String name) {
		// Removing or feeding a name that was never added as a test provider fails.
		if (!testProviders.remove(name)) {
			throw new IllegalArgumentException("provider " + name + " is not a test provider");
		}
		removeProvider(name);
	}

	@Implementation
	protected void setTestProviderLocation(String name, Location location) {
		if (!testProviders.contains(name)) {
			throw new IllegalArgumentException("provider " + name + " is not a test provider");
		}
		// Only an app targeting above 16 must send complete locations. At 16 and below the
		// location is completed and delivered.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 16 && !location.isComplete()) {
			throw new IllegalArgumentException("incomplete location object, missing timestamp or accuracy?");
		}
		location.makeComplete();
		simulateLocation(name, location);
	}
}
