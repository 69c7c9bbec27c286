package com.evvovex.android.hud;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvovex.android.hud.misc.Misc;

/**
 * Opened by GpsStatusReceiver when GPS is off: asks to open the location settings, and finishes
 * once the dialog is closed.
 */
public class ActivityDialogGpsStatus extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either button dismisses the dialog, and finishing here then leaves no empty activity
		// behind it.
		Misc.buildAlertMessageNoGps(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
