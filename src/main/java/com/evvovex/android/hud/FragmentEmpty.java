/*
 * Fragment whose whole view is the inflated empty layout, kept in thisView.
 */
package com.evvovex.android.hud;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentEmpty extends Fragment {

	View				thisView;
	
	// ////////////////////////////////////////////////
	// Host
	// ////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; attaching it here would give the view a parent too early.
		thisView = inflater.inflate(R.layout.empty, container, false);

		return thisView;
	}

}
