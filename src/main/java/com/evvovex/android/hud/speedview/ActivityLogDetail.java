/*
 * Shows the speed log rows of one record in a list. The record id comes from the "rowId" intent
 * extra. LoadLogTask runs the "getSpeedLogDetail" query through AbatisService on a background
 * thread and gives the rows, one map per row, to LogAdapter. LogAdapter shows each row's _id,
 * create_time and speed. initViews must create the adapter before initialize starts the task,
 * because the task fills that adapter.
 */
package com.evvovex.android.hud.speedview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asia.sonix.android.orm.AbatisService;

import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLogDetail extends Activity {
	ListView mListViewLog;
	LogAdapter mLogAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 타이틀바 숨기기
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 상태바 강제 표시
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// SET VIEW
		setContentView(R.layout.activity_log_detail);
		initViews();

		initialize();
	}

	private void initialize() {

		Intent i = this.getIntent();
		if (i == null) {
			finish();
		}

		try {
			// Concatenating with "" lets a Long or a String extra parse alike. A missing extra
			// becomes "null", Long.valueOf throws, the exception is printed and the list stays
			// empty.
			String rowIdString = getIntent().getExtras().get("rowId") + "";
			Long rowId = Long.valueOf(rowIdString);
			// Only the first argument is read, by doInBackground.
			new LoadLogTask().execute(rowId, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		List<Map<String, Object>> mMessages = new ArrayList<Map<String, Object>>();
		mLogAdapter = new LogAdapter(this,
				R.layout.view_listview_row_log_detail, mMessages);
		mListViewLog = (ListView) findViewById(R.id.listview_result);
		mListViewLog.setAdapter(mLogAdapter);
	}

	public class LoadLogTask extends
			AsyncTask<Long, Void, List<Map<String, Object>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Long... params) {
			// Stays null if the query throws. onPostExecute then fails on result.size() inside its
			// own catch, so nothing is shown.
			List<Map<String, Object>> records = null;

			try {

				Map<String, Object> param = new HashMap<String, Object>();
				param.put("recordId", params[0]);

				records = AbatisService.getInstance(ActivityLogDetail.this)
						.executeForMapList("getSpeedLogDetail", param);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return records;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);

			try {

				if (result.size() > 0) {

					for (int i = 0; i < result.size(); i++) {
						// ArrayAdapter.add writes to the same list held in items, so getCount
						// grows with it.
						mLogAdapter.add(result.get(i));
					}

					mLogAdapter.notifyDataSetChanged();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private class LogAdapter extends ArrayAdapter<Map<String, Object>> {
		public List<Map<String, Object>> items;

		public LogAdapter(Context context, int textViewResourceId,
				List<Map<String, Object>> objects) {
			super(context, textViewResourceId, objects);

			// Kept as the very list the ArrayAdapter was built on, so both see the same rows.
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (items == null) {
				return null;
			}

			// A recycled row view is reused, and only its texts are replaced.
			if (v == null) {
				v = MyApplication.sLayoutInflater.inflate(
						R.layout.view_listview_row_log_detail, null);
			}

			final Map<String, Object> r = items.get(position);
			if (r != null) {

				TextView textviewRank = (TextView) v
						.findViewById(R.id.textview_rank);
				TextView textviewCreateTime = (TextView) v
						.findViewById(R.id.textview_create_time);
				TextView textviewSpeed = (TextView) v
						.findViewById(R.id.textview_speed);

				String foDate = "--";
				try {
					// create_time is read as milliseconds since the epoch; a missing or
					// non-numeric value leaves "--".
					foDate = (String) DateFormat.format(
							"E, MMMM dd, yyyy h:mm.ssaa", new Date(Long
									.valueOf("" + r.get("create_time"))));
				} catch (Exception e) {
					e.printStackTrace();
				}

				textviewCreateTime.setText(foDate);
				// The row id is shown with a plus sign, so _id 7 reads "+7". A missing speed shows
				// as "null".
				textviewRank.setText("+" + r.get("_id"));
				textviewSpeed.setText(r.get("speed") + "");

			}
			return v;
		}
	}
}
