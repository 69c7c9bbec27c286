package com.evvovex.android.hud.speedview;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.evvovex.android.hud.R;
import com.evvovex.android.hud.rank.FragmentActivityRank;

/**
 * HUD screen: the speed view and the drive log as two tabs.
 */
public class FragmentActivitySpeedView extends FragmentActivity {
	/** The two faces of the speed view, swapped by a tap; set by FragmentSpeedView. */
	public static View mTab1, mTab2;

	TabHost mTabHost;
	ViewPager mViewPager;
	FragmentActivityRank.TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new FragmentActivityRank.TabsAdapter(this, mTabHost, mViewPager);

		mTabsAdapter.addTab(mTabHost.newTabSpec("speed").setIndicator(getString(R.string.label_speed_view)),
				FragmentSpeedView.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec("log").setIndicator(getString(R.string.label_speed_view_log)),
				FragmentDriveLogList.class, null);
	}
}
