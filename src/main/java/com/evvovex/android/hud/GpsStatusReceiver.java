/*
 * Opens the GPS status dialog activity for any broadcast it receives.
 */
package com.evvovex.android.hud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GpsStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// GPS 다이얼로그를 띄운다
		Intent dialogIntent = new Intent(context, ActivityDialogGpsStatus.class);
		// NEW_TASK is required because a receiver's context is not an activity.
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);
	}

}
