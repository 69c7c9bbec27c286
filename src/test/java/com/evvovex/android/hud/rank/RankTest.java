/*
 * Posts ranks to a local rank server the way the record timer does, then checks the first tab of
 * FragmentActivityRank. The list must be filtered by type, ordered by record and paged by
 * scrolling, and a row must open a detail activity. The detail's slope text is worked out from the
 * start and end altitudes. @Before starts the server for each test, and today waits for the
 * fragment's loading flag to clear before any list is read.
 */
package com.evvovex.android.hud.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvovex.android.hud.HudTestCase;
import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RankTest extends HudTestCase {
	@Before
	public void startServer() throws Exception {
		startRankServer();
	}

	/** Posts a rank as the timer does. */
	private static void post(String type, float record, String car, String alt, String altLast) throws Exception {
		Rank rank = new Rank();
		rank.setRecord(record);
		rank.setType(type);
		rank.setCarName(car);
		rank.setNickName("driver " + car);
		rank.setVendor("Kia");
		rank.setLat("37.0");
		rank.setLon("127.0");
		rank.setAlt(alt);
		rank.setLatLast("37.01");
		rank.setLonLast("127.0");
		rank.setAltLast(altLast);
		rank.setSpeedFirst("0.0");
		rank.setSpeedLast("60.0");
		rank.setLocale("KR");
		rank.setRegId("reg");
		// Sends the rank as JSON to put.json on the test domain, so it is stored on the server
		// before the activity loads.
		MyApplication.connectJson(MyApplication.sTestDomain + "rank/put.json", rank);
	}

	private static FragmentRank today(FragmentActivityRank activity) throws Exception {
		// Pager fragments are tagged "android:switcher:<pager id>:<position>", so this finds the
		// page at position 0.
		FragmentRank fragment = (FragmentRank) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		await(() -> !fragment.mLoading);
		return fragment;
	}

	private static String cell(ListView list, int position, int id) {
		// Makes the ListView build its child rows, so that getChildAt can reach them.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Posted ranks listed lowest record first; a row opens its detail. */
	@Test
	public void rankingListsPostedRanksAndOpensADetail() throws Exception {
		post("0-60km/h", 5.5f, "slow car", "10", "15");
		post("0-60km/h", 4.25f, "fast car", "10", "10");
		post("0-100km/h", 3f, "other type", "10", "10");
		FragmentActivityRank activity = Robolectric.buildActivity(FragmentActivityRank.class).setup().get();
		ListView list = today(activity).mListViewUser;
		// The adapter holds one item more than the listed ranks, hence the minus 1. Only the two
		// 0-60 ranks of the three posted are listed.
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals("1", cell(list, 0, R.id.textview_rank));
		assertEquals("fast car", cell(list, 0, R.id.textview_car_name));
		// The record is shown with three decimals.
		assertEquals("4.250", cell(list, 0, R.id.textview_record));
		assertEquals("2", cell(list, 1, R.id.textview_rank));

		// Position 1 is the slow car, because the lower record, 4.25, comes first.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		ActivityRecordDetail detail = Robolectric.buildActivity(ActivityRecordDetail.class, open).setup().get();
		assertEquals("5.5 S", ((TextView) detail.findViewById(R.id.textview_record)).getText().toString());
		assertEquals("slow car", ((TextView) detail.findViewById(R.id.textview_vehicle)).getText().toString());
		assertEquals("driver slow car", ((TextView) detail.findViewById(R.id.textview_driver_name)).getText().toString());
		assertEquals("KR", ((TextView) detail.findViewById(R.id.textview_locale)).getText().toString());
		// The altitude goes from 10 to 15, so the slope is uphill by +5.00 M.
		assertEquals("uphill(+5.00 M)", ((TextView) detail.findViewById(R.id.textview_hill)).getText().toString());
	}

	/** The detail tells uphill, downhill and flat apart by the altitudes. */
	@Test
	public void detailTellsTheSlope() throws Exception {
		String[][] slopes = { { "10", "12.5", "uphill(+2.50 M)" }, { "10", "7", "downhill(-3.00 M)" }, { "10", "10", "flat(0.00 M)" } };
		for (String[] slope : slopes) {
			Rank rank = new Rank();
			// Keys are unquoted and only alt and altLast differ between the three cases. The
			// parsed jsonObj is what the intent carries as the record.
			rank.fromJSONObejct("{rank:1,regId:r,recordId:1,record:4.2,lat:1,lon:1,alt:" + slope[0] + ",latLast:1,lonLast:1,altLast:"
					+ slope[1] + ",addr:'',carName:c,nickName:n,locale:KR,vendor:v,type:t,createTime:1,speedFirst:0,speedLast:60}");
			Intent open = new Intent(MyApplication.mContext, ActivityRecordDetail.class).putExtra("KEY_ACTION_RECORD_DETAIL", rank.jsonObj.toString());
			ActivityRecordDetail detail = Robolectric.buildActivity(ActivityRecordDetail.class, open).setup().get();
			assertEquals(slope[2], ((TextView) detail.findViewById(R.id.textview_hill)).getText().toString());
		}
	}

	/** Pages of fifty load on scrolling to the end until an empty page; a type change restarts. */
	@Test
	public void pagesLoadOnScrollUntilAnEmptyPage() throws Exception {
		// Records run 3.0, 3.1, … 8.0 over 51 posts, one more than a page of fifty holds.
		for (int i = 0; i < 51; i++) {
			post("0-60km/h", 3f + i / 10f, "car" + i, "0", "0");
		}
		post("0-100km/h", 7f, "hundred", "0", "0");
		FragmentActivityRank activity = Robolectric.buildActivity(FragmentActivityRank.class).setup().get();
		FragmentRank fragment = today(activity);
		ListView list = fragment.mListViewUser;
		// The first page leaves the list at its end, which asks for the next until one is empty.
		await(() -> fragment.mLastPage && !fragment.mLoading);
		assertEquals(51, list.getAdapter().getCount() - 1);
		// Rank 51 at position 50 shows that the second page was appended after the first.
		assertEquals(Integer.valueOf(51), ((Rank) list.getItemAtPosition(50)).getRank());
		// With first 44, visible 8 and total 52, 44 + 8 reaches the end. mLastPage is already set,
		// so no load starts.
		fragment.mRankingOnScrollListener.onScroll(list, 44, 8, 52);
		assertEquals(false, fragment.mLoading);

		Spinner type = (Spinner) fragment.getView().findViewById(R.id.spinner_max_speed);
		// Choosing the second type reloads the list from scratch, leaving only the single 0-100
		// rank.
		type.setSelection(1);
		idle();
		await(() -> !fragment.mLoading);
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals("hundred", cell(list, 0, R.id.textview_car_name));
	}
}
