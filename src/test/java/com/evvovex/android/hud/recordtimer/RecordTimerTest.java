/*
 * Feeds FragmentActivityRecordTimer synthetic GPS readings one second apart and checks the
 * acceleration timer. It covers the interpolated time to the target speed, saving to SpeedRecord,
 * the upload to the rank server, the record list and its delete, restarting on slowing down, test
 * mode and the help dialog. timer() starts the GPS service before the activity so that readings
 * reach it. accelerate keeps a counter across calls, so time and position keep moving forward
 * within a test.
 */
package com.evvovex.android.hud.recordtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovex.android.hud.HudTestCase;
import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.config.ToSixtySetting;
import com.evvovex.android.hud.misc.Misc;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RecordTimerTest extends HudTestCase {
	@Before
	public void startServer() throws Exception {
		startRankServer();
	}

	private FragmentActivityRecordTimer timer() {
		startGpsService();
		FragmentActivityRecordTimer activity = Robolectric.buildActivity(FragmentActivityRecordTimer.class).setup().get();
		// Runs pending main-thread work, so the screen is ready before the first reading.
		idle();
		return activity;
	}

	/** Fixes one second apart at the given speeds (m/s), northwards from where the last one ended. */
	private void accelerate(float... speeds) {
		for (float speed : speeds) {
			// Each reading is 0.0002 degrees of latitude, about 22 m, north of the last. A fixed
			// base time keeps the timing the same on every run.
			drive(37.0 + fix * 0.0002, 127.0, speed, 1700000000000L + fix * 1000L);
			fix++;
		}
	}

	/**
	 * Each test runs on a new instance, so the counter starts at 0 for each test.
	 */
	private int fix = 0;

	private static String ranks() throws Exception {
		// Asks the server for page 1 of range 1 of the 0-60 type.
		return MyApplication.connect(MyApplication.sTestDomain + "rank/getList.json?range=1&page=1&type=0-60km/h");
	}

	private static String text(FragmentActivityRecordTimer activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A 0-60 run is timed, stored, uploaded, and listed as my best record. */
	@Test
	public void runToSixtyIsStoredUploadedAndListed() throws Exception {
		FragmentActivityRecordTimer activity = timer();
		assertEquals(activity.getString(R.string.ZERO_TO_60KMH), text(activity, R.id.textview_speedlimit));
		accelerate(0f, 5f, 10f, 15f);
		// 15 m/s is 54 km/h.
		assertEquals("54", text(activity, R.id.textview_speed));
		assertEquals("2", text(activity, R.id.textview_drive_time_2));
		accelerate(20f);
		// 15 m/s gained in 3 s reaches 60 km/h in 60 / 54 * 3 s
		assertEquals("3.333", text(activity, R.id.textview_drive_time_2));
		assertEquals("60", text(activity, R.id.textview_speed));
		// Records are stored in thousandths, so 3.333 s is 3333. The table holds two rows after
		// one run, and only one of them is this 0-60 record.
		assertEquals(1, count("SELECT count(*) FROM SpeedRecord WHERE record = 3333 AND type = '0-60km/h'"));
		assertEquals(2, count("SELECT count(*) FROM SpeedRecord"));
		// The upload does not happen at once, so await polls the server until the record appears.
		await(() -> ranks().contains("\"record\":\"3.333"));

		// held for 5 s, then a faster run after slowing down: 20 m/s gained in 3 s
		accelerate(20f, 20f, 20f, 20f, 20f, 2f, 5f, 10f, 15f, 25f);
		assertEquals("2.500", text(activity, R.id.textview_drive_time_2));

		TextView speed = (TextView) activity.findViewById(R.id.textview_speed);
		// A tap on the speed moves the colour to index 1 and persists it under speed_color_number.
		speed.performClick();
		assertEquals(Misc.mTextColors[1], speed.getCurrentTextColor());
		assertEquals(1, Misc.mPref.getInt("speed_color_number", 0));

		// Refresh reloads my records, which are listed best first.
		activity.findViewById(R.id.button_refresh).performClick();
		ListView records = (ListView) activity.findViewById(R.id.listview_chatroom_list);
		await(() -> records.getCount() == 2);
		assertEquals("2.500", text(activity, R.id.textview_record_60));
		// With no 0-100 record, "-" is shown.
		assertEquals("-", text(activity, R.id.textview_record_100));
		shadowOf(records).populateItems();
		assertEquals("2.500", ((TextView) records.getChildAt(0).findViewById(R.id.textview_record)).getText().toString());
		assertEquals("3.333", ((TextView) records.getChildAt(1).findViewById(R.id.textview_record)).getText().toString());

		records.getChildAt(0).findViewById(R.id.button_delete).performClick();
		// Confirming with the positive button removes the row from both the list and the table.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, records.getCount());
		assertEquals(0, count("SELECT count(*) FROM SpeedRecord WHERE record = 2500"));
	}

	/** Slowing to 10 km/h or less restarts the run; the 100 target waits for 100 km/h. */
	@Test
	public void slowingDownRestartsTheRunToTheTarget() throws Exception {
		ToSixtySetting.setMaxSpeed(MyApplication.mContext.getString(R.string.ZERO_TO_100KMH));
		FragmentActivityRecordTimer activity = timer();
		// 15 m/s and then 2 m/s (7.2 km/h, at or under 10 km/h) restart the run. The following 5,
		// 10 and 20 m/s top out at 72 km/h, still under the 100 target, so the time stays whole.
		accelerate(0f, 10f, 15f, 2f, 5f, 10f, 20f);
		assertEquals("2", text(activity, R.id.textview_drive_time_2));
		// Rows with an empty type are ignored here, and no typed record exists yet.
		assertEquals(0, count("SELECT count(*) FROM SpeedRecord WHERE type != ''"));
		accelerate(29f);
		// 24 m/s gained in 3 s after the restart reaches 100 km/h in 100 / 86.4 * 3 s
		assertEquals("3.472", text(activity, R.id.textview_drive_time_2));
		assertEquals(1, count("SELECT count(*) FROM SpeedRecord WHERE record = 3472 AND type = '0-100km/h'"));
	}

	/** The 200 target waits for 200 km/h. */
	@Test
	public void twoHundredTargetWaitsFor200() throws Exception {
		ToSixtySetting.setMaxSpeed(MyApplication.mContext.getString(R.string.ZERO_TO_200KMH));
		FragmentActivityRecordTimer activity = timer();
		// 50 m/s is 180 km/h, still under 200.
		accelerate(0f, 20f, 50f);
		assertEquals(0, count("SELECT count(*) FROM SpeedRecord WHERE type != ''"));
		accelerate(56f);
		// 36 m/s gained in 2 s reaches 200 km/h in 200 / 129.6 * 2 s
		assertEquals("3.086", text(activity, R.id.textview_drive_time_2));
		assertEquals(1, count("SELECT count(*) FROM SpeedRecord WHERE record = 3086 AND type = '0-200km/h'"));
	}

	/** In test mode the synthetic run is timed but neither stored nor uploaded. */
	@Test
	public void testModeRunIsNotSaved() throws Exception {
		// In test mode the synthetic readings rise by 10 each step and run the timer with no
		// driving at all.
		HudSetting.fetch().setIncNum("10");
		HudSetting.fetch().setTestMode(true);
		FragmentActivityRecordTimer activity = timer();
		TextView time = (TextView) activity.findViewById(R.id.textview_drive_time_2);
		// Waits until a final time with three decimals is shown.
		await(() -> time.getText().toString().matches("\\d+\\.\\d{3}"));
		assertEquals(0, count("SELECT count(*) FROM SpeedRecord"));
		// Gives any upload time to arrive before checking that the server list is still empty.
		Thread.sleep(200);
		assertEquals("{\"result\":[]}\n", ranks());
	}

	/** The help dialog stays away once "don't show" is ticked and closed. */
	@Test
	public void helpDialogKeepsDontShow() {
		timer();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		((CheckBox) help.findViewById(R.id.checkbox_dont_show)).setChecked(true);
		help.findViewById(R.id.button_close).performClick();
		assertTrue(MyApplication.mPref.getBoolean("dontshow", false));
		// Clears the latest dialog, so the check after the second timer sees only dialogs shown
		// since.
		ShadowDialog.reset();
		timer();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
