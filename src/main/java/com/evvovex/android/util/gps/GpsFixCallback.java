/*
 * Declares the listener notified when the GPS fix state changes.
 */
package com.evvovex.android.util.gps;

public interface GpsFixCallback
{
	void onGpsCallbackUpdate(boolean isFix,String provider);
}
