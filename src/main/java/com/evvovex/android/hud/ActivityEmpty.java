package com.evvovex.android.hud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the notification's stop button: with action "stop" it stops GpsService, then finishes
 * without showing anything.
 */
public class ActivityEmpty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("stop".equals(getIntent().getAction())) {
			stopService(new Intent(this, GpsService.class));
		}
		// Finishes whatever the action, so this activity never shows. An action other than "stop"
		// only closes it.
		finish();
	}
}
