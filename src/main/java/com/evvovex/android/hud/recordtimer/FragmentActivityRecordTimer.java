/*
 * Shows the record timer and the user's records as two tabs through the rank screen's TabsAdapter.
 */
package com.evvovex.android.hud.recordtimer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evvovex.android.hud.R;
import com.evvovex.android.hud.rank.FragmentActivityRank;

/**
 * 0-to-target timer and the user's own records as two tabs.
 */
public class FragmentActivityRecordTimer extends FragmentActivity {
	FragmentActivityRank.TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the adapter is built, because its constructor finds the tab host and the
		// pager in this layout.
		setContentView(R.layout.tab_layout);
		mTabsAdapter = new FragmentActivityRank.TabsAdapter(this);
		mTabsAdapter.addTab("timer", R.string.title_to_sixty, FragmentRecordTimer.class, null);
		mTabsAdapter.addTab("records", R.string.label_best_record, FragmentMyRecordList.class, null);
	}
}
