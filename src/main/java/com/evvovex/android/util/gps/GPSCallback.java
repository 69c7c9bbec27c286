/*
 * Defines the listener interface for location updates and for provider, status and GPS-status
 * events that the manager forwards to every registered callback.
 */
package com.evvovex.android.util.gps;

import android.location.Location;
import android.os.Bundle;

public interface GPSCallback
{
	public abstract void onGPSUpdate(Location location);
	  // Publish changes in GPS device status
    public abstract void onProviderDisabled(String provider);
    public abstract void onProviderEnabled(String provider);
    public abstract void onStatusChanged(String provider, int status, Bundle extras);
    public abstract void onGpsStatusChanged(int event);
}
