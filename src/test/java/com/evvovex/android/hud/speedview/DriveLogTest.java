/*
 * Records drives through GpsService with synthetic GPS readings and checks the log in
 * FragmentActivitySpeedView. It covers the drive list with its totals, search, a drive's samples
 * in ActivityLogDetail, the delete rules, the date range spinner, the date picker surviving
 * recreation and each drive's own distance. twoDrives is the shared setup: two services with two
 * readings each, four SpeedLogDetail rows, then a refresh and a wait until two drives are listed.
 */
package com.evvovex.android.hud.speedview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovex.android.hud.DateUtil;
import com.evvovex.android.hud.GpsService;
import com.evvovex.android.hud.HudTestCase;
import com.evvovex.android.hud.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DriveLogTest extends HudTestCase {

	private FragmentActivitySpeedView twoDrives() throws Exception {
		FragmentActivitySpeedView activity = Robolectric.buildActivity(FragmentActivitySpeedView.class).setup().get();
		long start = System.currentTimeMillis();
		for (int drive = 0; drive < 2; drive++) {
			// A new service for each loop pass starts a new drive. The second drive is 0.01
			// degrees further north and 200 s later.
			startGpsService();
			drive(37.0 + drive * 0.01, 127.0, 10f, start + drive * 200000);
			// The two readings of a drive are 100 s and 0.01 degrees of latitude, about 1.11 km,
			// apart.
			drive(37.01 + drive * 0.01, 127.0, 10f, start + drive * 200000 + 100000);
		}
		await(() -> count("SELECT count(*) FROM SpeedLogDetail") == 4);
		activity.findViewById(R.id.button_refresh).performClick();
		ListView list = (ListView) activity.findViewById(R.id.listview_chatroom_list);
		await(() -> list.getCount() == 2);
		return activity;
	}

	/** Drives listed with their sums; a row opens the drive's samples. */
	@Test
	public void driveLogListsDrivesAndOpensTheirSamples() throws Exception {
		FragmentActivitySpeedView activity = twoDrives();
		ListView list = (ListView) activity.findViewById(R.id.listview_chatroom_list);
		// Two drives of 100 s each add up to 200 s, shown as 0:03:20.
		assertEquals("0:03:20", ((TextView) activity.findViewById(R.id.textview_sum_drive_time)).getText().toString());
		assertEquals("2.220(km)", ((TextView) activity.findViewById(R.id.textview_sum_drive_distance)).getText().toString());
		// The average is total km over total hours: about 2.2196 km over 200/3600 h gives 39.952.
		assertEquals("39.952(avg)", ((TextView) activity.findViewById(R.id.textview_sum_avg_speed)).getText().toString());

		View search = activity.findViewById(R.id.imagebutton_search);
		// Two quick searches, then a wait for background work, must still leave exactly two rows,
		// not duplicated ones.
		search.performClick();
		search.performClick();
		Thread.sleep(300);
		idle();
		assertEquals(2, list.getCount());

		shadowOf(list).populateItems();
		TextView distance = (TextView) list.getChildAt(1).findViewById(R.id.textview_drive_distance);
		// A drive's distance is shown with one decimal.
		assertEquals("1.1km", distance.getText().toString());

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityLogDetail.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the list row's id as rowId.
		assertEquals(list.getItemIdAtPosition(1), detail.getLongExtra("rowId", 0));

		ActivityLogDetail samples = Robolectric.buildActivity(ActivityLogDetail.class, detail).setup().get();
		ListView rows = (ListView) samples.findViewById(R.id.listview_result);
		await(() -> rows.getCount() == 2);
		shadowOf(rows).populateItems();
		// The 10 m/s samples are shown as 36 km/h.
		assertEquals("36", ((TextView) rows.getChildAt(0).findViewById(R.id.textview_speed)).getText().toString());
	}

	/** The newest drive cannot be deleted; another one is, after a confirm. */
	@Test
	public void deleteRefusesTheNewestDrive() throws Exception {
		FragmentActivitySpeedView activity = twoDrives();
		ListView list = (ListView) activity.findViewById(R.id.listview_chatroom_list);
		shadowOf(list).populateItems();

		// Position 0 is the newest drive. Its delete shows a refusal, and confirming that dialog
		// deletes nothing.
		list.getChildAt(0).findViewById(R.id.button_delete).performClick();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_cannot_delete), shadowOf(refusal).getMessage());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, count("SELECT count(*) FROM SpeedLog"));

		list.getChildAt(1).findViewById(R.id.button_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, count("SELECT count(*) FROM SpeedLog"));
		assertEquals(1, list.getCount());
	}

	/** The range spinner sets the dates the search uses, ending today. */
	@Test
	public void rangeSpinnerSetsTheDates() throws Exception {
		FragmentActivitySpeedView activity = Robolectric.buildActivity(FragmentActivitySpeedView.class).setup().get();
		android.widget.Spinner range = (android.widget.Spinner) activity.findViewById(R.id.spinner_date);
		TextView from = (TextView) activity.findViewById(R.id.textview_from);
		TextView to = (TextView) activity.findViewById(R.id.textview_to);
		// One day in milliseconds, 86,400,000.
		long day = 24L * 60 * 60 * 1000;
		String today = DateUtil.milliSecondToTimeString("yyyy-MM-dd", System.currentTimeMillis());
		// Selection 0 sets "from" one day back and selection 1 seven days back; "to" is today in
		// both cases.
		range.setSelection(0);
		idle();
		assertEquals(DateUtil.milliSecondToTimeString("yyyy-MM-dd", System.currentTimeMillis() - day), from.getText().toString());
		assertEquals(today, to.getText().toString());
		range.setSelection(1);
		idle();
		assertEquals(DateUtil.milliSecondToTimeString("yyyy-MM-dd", System.currentTimeMillis() - 7 * day), from.getText().toString());
		// The tags hold milliseconds, so their difference must be seven days to within 1 s.
		assertEquals(7 * day, (Long) to.getTag() - (Long) from.getTag(), 1000);
	}

	/** The date dialog is recreated with its activity and still sets the date. */
	@Test
	public void datePickerOutlivesRecreation() throws Exception {
		ActivityController<FragmentActivitySpeedView> controller = Robolectric.buildActivity(FragmentActivitySpeedView.class).setup();
		// A click on "from" opens a DatePickerFragment tagged "mTextViewFrom". After recreation
		// the restored fragment is found by that tag and must still write into the new activity's
		// view.
		controller.get().findViewById(R.id.textview_from).performClick();
		idle();
		FragmentActivitySpeedView activity = controller.recreate().get();
		idle();
		DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("mTextViewFrom");
		// The month is zero-based, as DatePicker reports it, so month 0 is shown as 01.
		picker.onDateSet(null, 2026, 0, 5);
		assertEquals("2026-01-05", ((TextView) activity.findViewById(R.id.textview_from)).getText().toString());
	}

	/** A second drive's distance is made of its own fixes, not counted from where the first ended. */
	@Test
	public void secondDriveCountsOnlyItsOwnDistance() throws Exception {
		Robolectric.buildActivity(FragmentActivitySpeedView.class).setup();
		long start = System.currentTimeMillis();
		ServiceController<GpsService> first = startGpsService();
		drive(37.0, 127.0, 10f, start);
		drive(37.01, 127.0, 10f, start + 100000);
		await(() -> count("SELECT count(*) FROM SpeedLogDetail") == 2);
		// Destroying the first service ends drive 1. Drive 2 starts one degree of longitude away,
		// so counting from where drive 1 ended would add a large distance.
		first.destroy();
		startGpsService();
		drive(37.0, 128.0, 10f, start + 200000);
		await(() -> count("SELECT count(*) FROM SpeedLogDetail") == 3);
		drive(37.01, 128.0, 10f, start + 300000);
		await(() -> count("SELECT count(*) FROM SpeedLogDetail") == 4);
		// Drive 2's row must hold only its own ~1.11 km and the 39.95 average.
		assertEquals(1, count("SELECT count(*) FROM SpeedLog WHERE _id = 2 AND CAST(distance AS REAL) BETWEEN 1.10 AND 1.12 AND avgSpeed = '39.95'"));
	}
}
