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
	TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		mTabsAdapter = new TabsAdapter(this);
		mTabsAdapter.addTab("today", R.string.label_today, FragmentRank.class, range("today", 1));
		mTabsAdapter.addTab("global", R.string.label_global, FragmentRank.class, range("global", 365));
	}

	/**
	 * Arguments for one FragmentRank tab: the range name under "range" and its length in days
	 * under "val", e.g. 1 for today and 365 for global.
	 */
	private static Bundle range(String range, int days) {
		Bundle args = new Bundle();
		args.putString("range", range);
		args.putInt("val", days);
		return args;
	}

	/**
	 * Joins the TabHost and the ViewPager of R.layout.tab_layout: each tab is one page holding a
	 * fragment, and selecting either one selects the other.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
			ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
		private final List<Bundle> mArgs = new ArrayList<Bundle>();

		/** The activity's content must be R.layout.tab_layout. */
		public TabsAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
			// setup() has to come before any addTab, because this TabHost comes from the layout
			// and not from a TabActivity.
			mTabHost.setup();
			mViewPager = (ViewPager) activity.findViewById(R.id.pager);
			mTabHost.setOnTabChangedListener(this);
			// Tab changes move the pager and page changes move the tab, through the two listeners
			// below.
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		/** Adds a tab labelled by the string resource, whose page is a new fragment of the class. */
		public void addTab(String tag, int label, Class<?> clss, Bundle args) {
			// The tab's own content is an empty view; the pager shows the page.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(mContext.getString(label));
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(mContext);
				}
			});
			// The two lists grow together with the tabs, so page i is always tab i. Tabs must only
			// be added through this method, or the indices drift apart.
			mClasses.add(clss);
			mArgs.add(args);
			mTabHost.addTab(tabSpec);
			// The pager must be told that its count grew. Without this, FragmentPagerAdapter's
			// pager rejects the changed adapter.
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mClasses.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Builds the page's fragment by class name with the tab's arguments. The arguments may
			// be null, as the record-timer and speed screens pass.
			return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
		}

		@Override
		public void onTabChanged(String tabId) {
			// The tab index equals the page position because addTab keeps both in the same order.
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
