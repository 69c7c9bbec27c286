/*
 * Stand-in for the Google AdMob SDK's AdRequest (com.google.ads), an ad service that is not
 * rebuilt here: see AdView.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
