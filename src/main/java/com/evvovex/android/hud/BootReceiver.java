/*
 * Starts GpsService on any broadcast it receives, but only when the service is not already running
 * and the background option in HudSetting is on.
 */
package com.evvovex.android.hud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvovex.android.hud.config.HudSetting;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!GpsService.running(context)) {
			if (HudSetting.fetch().getBackground()) {
				Intent startIntent = new Intent(context, GpsService.class);
				startIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startService(startIntent);
			}
		}
	}

}
