/*
 * Stand-in for the Google AdMob SDK's AdView (com.google.ads). An ad service is not rebuilt here:
 * this banner never serves an ad; every loadAd answers onFailedToReceiveAd with NO_FILL.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls back at once, inside loadAd; the AdMob SDK answers later, after its ad request.
	 */
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public void destroy() {
		listener = null;
	}
}
