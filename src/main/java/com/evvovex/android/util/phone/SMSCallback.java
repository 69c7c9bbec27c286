/*
 * Declares a single callback method that is handed an SmsMessage.
 */
package com.evvovex.android.util.phone;

import android.telephony.SmsMessage;

public interface SMSCallback {

	public void onSMSUpdate(SmsMessage message);

}
