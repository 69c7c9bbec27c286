package com.evvovex.android.hud.speedview;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evvovex.android.hud.R;
import com.evvovex.android.hud.rank.FragmentActivityRank;

/**
 * HUD screen: the speed view and the drive log as two tabs.
 */
public class FragmentActivitySpeedView extends FragmentActivity {
	/** The two faces of the speed view, swapped by a tap; set by FragmentSpeedView. */
	public static View mTab1, mTab2;

	FragmentActivityRank.TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		// The adapter is created after setContentView because it finds the tab host and pager in
		// that layout. The speed and log tabs need no arguments.
		mTabsAdapter = new FragmentActivityRank.TabsAdapter(this);
		mTabsAdapter.addTab("speed", R.string.label_speed_view, FragmentSpeedView.class, null);
		mTabsAdapter.addTab("log", R.string.label_speed_view_log, FragmentDriveLogList.class, null);
	}
}
