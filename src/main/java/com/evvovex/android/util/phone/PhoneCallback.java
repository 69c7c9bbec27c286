/*
 * Declares a callback that receives a call state and the incoming number.
 */
package com.evvovex.android.util.phone;

public interface PhoneCallback {

	public void onCallStateChanged(int state, String incomingNumber);

}
