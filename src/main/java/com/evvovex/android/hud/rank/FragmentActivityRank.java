package com.evvovex.android.hud.rank;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.evvovex.android.hud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Online ranking: one FragmentRank tab per range, today and global.
 */
public class FragmentActivityRank extends FragmentActivity {
	TabHost mTabHost;
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

		mTabsAdapter.addTab(mTabHost.newTabSpec("today").setIndicator(getString(R.string.label_today)),
				FragmentRank.class, range("today", 1));
		mTabsAdapter.addTab(mTabHost.newTabSpec("global").setIndicator(getString(R.string.label_global)),
				FragmentRank.class, range("global", 365));
	}

	private static Bundle range(String range, int days) {
		Bundle args = new Bundle();
		args.putString("range", range);
		args.putInt("val", days);
		return args;
	}

	/**
	 * Joins a TabHost to a ViewPager: each tab is one page holding a fragment, and selecting
	 * either one selects the other.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
			ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
		private final List<Bundle> mArgs = new ArrayList<Bundle>();

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// The tab's own content is an empty view; the pager shows the page.
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					View v = new View(mContext);
					v.setMinimumWidth(0);
					v.setMinimumHeight(0);
					return v;
				}
			});
			mClasses.add(clss);
			mArgs.add(args);
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mClasses.size();
		}

		@Override
		public Fragment getItem(int position) {
			return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
		}

		@Override
		public void onTabChanged(String tabId) {
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mTabHost.setCurrentTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
