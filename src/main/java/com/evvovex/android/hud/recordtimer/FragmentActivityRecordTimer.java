package com.evvovex.android.hud.recordtimer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.evvovex.android.hud.R;
import com.evvovex.android.hud.rank.FragmentActivityRank;

/**
 * 0-to-target timer and the user's own records as two tabs.
 */
public class FragmentActivityRecordTimer extends FragmentActivity {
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

		mTabsAdapter.addTab(mTabHost.newTabSpec("timer").setIndicator(getString(R.string.title_to_sixty)),
				FragmentRecordTimer.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec("records").setIndicator(getString(R.string.label_best_record)),
				FragmentMyRecordList.class, null);
	}
}
