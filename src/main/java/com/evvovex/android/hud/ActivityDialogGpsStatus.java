package com.evvovex.android.hud;

import android.app.Activity;
import android.os.Bundle;

import com.evvovex.android.hud.misc.Misc;

/**
 * Opened by GpsStatusReceiver when GPS is off: asks to open the location settings.
 */
public class ActivityDialogGpsStatus extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Misc.buildAlertMessageNoGps(this);
	}
}
