/*
 * Shows the user's stored speed records in a list, along with the best time per measurement type,
 * and lets the user delete rows after confirming. The view setup starts a LoadMyRecordTask, which
 * reads the rows off the UI thread and appends them to a MyRecordAdapter. Its post-execute step
 * then fills the three best-time labels and swaps the loading footer for the empty-list header.
 * The shared flag mLoading is raised before each load and cleared when it finishes, so the view
 * setup and the refresh button never start a second load over a running one. Each row's delete
 * button opens a dialog that removes the database row and then the adapter entry.
 */
package com.evvovex.android.hud.recordtimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import asia.sonix.android.orm.AbatisService;

import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;
import com.evvovex.android.hud.misc.SpeedRecord;
import com.evvovex.android.hud.rank.Rank;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMyRecordList extends Fragment {
	public ListView mListViewMyRecord;
	public MyRecordAdapter mMyRecordAdapter;

	public boolean mLoading = false;
	public String mRange = "today";
	public int mRangeVal = 30;

	public boolean mLastPage = false;
	private View mHeaderView;
	private View mFooterView;
	private TextView mTextViewRecord100;
	private TextView mTextViewRecord200;
	private TextView mTextViewRecord60;
	public Button mButtonRefresh;
	String mCurrentMaxSpeed;
	int mNum;


	/**
	 * With no arguments bundle, getArguments() returns null and the lookup throws, so the catch
	 * sets "today" and 1. If a bundle exists but lacks the keys, nothing is thrown: getString
	 * gives null and getInt gives 0.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mRange = getArguments().getString("range");
			mRangeVal = getArguments().getInt("val");
		} catch (Exception e) {
			mRange = "today";
			mRangeVal = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_myrecord, container, false);
		mListViewMyRecord = (ListView) v
				.findViewById(R.id.listview_chatroom_list);
		mButtonRefresh = (Button) v.findViewById(R.id.button_refresh);

		mFooterView = v.findViewById(R.id.listview_footer);
		mHeaderView = v.findViewById(R.id.listview_header);

		mTextViewRecord60 = (TextView) v.findViewById(R.id.textview_record_60);
		mTextViewRecord100 = (TextView) v.findViewById(R.id.textview_record_100);
		mTextViewRecord200 = (TextView) v.findViewById(R.id.textview_record_200);

		mListViewMyRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		// The adapter is a field, so it outlives the view and keeps its rows when the view is
		// rebuilt. A load starts only when it is empty and no task is running.
		if (mMyRecordAdapter == null) {
			mMyRecordAdapter = new MyRecordAdapter(getActivity(),
					R.string.label_available, new ArrayList<Rank>());
		}
		mListViewMyRecord.setAdapter(mMyRecordAdapter);
		if ((mLoading == false) && (mMyRecordAdapter.getCount() == 0)) {
			new LoadMyRecordTask().execute(null, null, null);
		}
		mButtonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh empty adapter replaces the old one so the reload does not append
				// duplicates to the rows already shown. The mLoading guard stops a tap during a
				// running load from starting a second task.
				if(mLoading == false){
					mMyRecordAdapter = new MyRecordAdapter(getActivity(),
							R.string.label_available, new ArrayList<Rank>());
					mListViewMyRecord.setAdapter(mMyRecordAdapter);
					new LoadMyRecordTask().execute(null, null, null);
				}
			}
		});

		return v;
	}

	public class LoadMyRecordTask extends AsyncTask<Void, Void, List<Rank>> {

		/**
		 * Shows the footer and hides the empty header while loading. mLoading stays true until
		 * setHeaderView clears it at the end of onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mFooterView.setVisibility(View.VISIBLE);
			mHeaderView.setVisibility(View.GONE);
			mLoading = true;

		}

		@Override
		protected List<Rank> doInBackground(Void... params) {
			// Any failure while running the two named statements leaves this null. onPostExecute
			// then adds nothing and leaves mLastPage unchanged, while an empty list sets it.
			List<Rank> message = null;
			try {
				AbatisService.getInstance(getActivity())
						.executeNQuery("createSpeedRecordTempTable");
				message = AbatisService
						.getInstance(getActivity()).executeForBeanList(
								"getSpeedRecord", null, Rank.class);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(List<Rank> result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.size() > 0) {
						for (int i = 0; i < result.size(); i++) {
							mMyRecordAdapter.add(result.get(i));
						}
						mMyRecordAdapter.notifyDataSetChanged();
					} else {
						mLastPage = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called outside the try so that the list, labels and header are refreshed even if
			// adding rows threw.
			mMyRecordAdapter.notifyDataSetChanged();
			
			setBestRecordsOnTextViews();
			setHeaderView();
		}

		/**
		 * Shows the empty header only when the adapter holds no rows. It also clears mLoading and
		 * hides the footer, which ends the load state, so it must run last in onPostExecute.
		 */
		private void setHeaderView() {
			if ((mMyRecordAdapter.items == null)
					|| (mMyRecordAdapter.items.size() == 0)) {
				mHeaderView.setVisibility(View.VISIBLE);
			} else {
				mHeaderView.setVisibility(View.GONE);
			}
			mLoading = false;
			mFooterView.setVisibility(View.GONE);
		}

		private void setBestRecordsOnTextViews() {
			// best (lowest) record per measurement type
			String sql = "SELECT type, min(record) FROM SPEEDRECORD GROUP BY type HAVING type != ''";
			Cursor cur = AbatisService.getInstance(getActivity()).getReadableDatabase()
					.rawQuery(sql, null);
			mTextViewRecord60.setText("-");
			mTextViewRecord100.setText("-");
			mTextViewRecord200.setText("-");
			while (cur.moveToNext()) {
				String zeroTo60 = getString(R.string.ZERO_TO_60KMH);
				String zeroTo100 = getString(R.string.ZERO_TO_100KMH);
				String zeroTo200 = getString(R.string.ZERO_TO_200KMH);
				if(TextUtils.equals(zeroTo60,cur.getString(0))){
					// The minimum is divided by 1000 and shown with three decimals. For example, a
					// stored 5234 becomes 5.234.
					String minRecord = String.format("%.3f", ((float)cur.getLong(1) / 1000f));
					mTextViewRecord60.setText(minRecord);
				}else if(TextUtils.equals(zeroTo100,cur.getString(0))){
					String minRecord = String.format("%.3f", ((float)cur.getLong(1) / 1000f));
					mTextViewRecord100.setText(minRecord);
				}else if(TextUtils.equals(zeroTo200,cur.getString(0))){
					String minRecord = String.format("%.3f", ((float)cur.getLong(1) / 1000f));
					mTextViewRecord200.setText(minRecord);
				}
			}
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Keeps its own reference to the backing list so callers can check emptiness through items.
	 * Adding or removing through the adapter changes that same list.
	 */
	private class MyRecordAdapter extends ArrayAdapter<Rank> {
		public List<Rank> items;
		public Context mContext;

		public MyRecordAdapter(Context context, int textViewResourceId,
				List<Rank> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			mContext = context;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final Rank r;

			// With no backing list, the row view is null.
			if (items == null) {
				v = null;
			} else {
				// A new Holder is made on every call, but for a recycled view it is replaced by
				// the one stored in the tag. This avoids repeated findViewById lookups.
				Holder holder = new Holder();
				if (v == null) {
					v = MyApplication.sLayoutInflater.inflate(
							R.layout.view_listview_row_record, null);
					holder.textviewRank = (TextView) v
							.findViewById(R.id.textview_rank);
					holder.textviewCreateTime = (TextView) v
							.findViewById(R.id.textview_create_time);
					holder.textviewType = (TextView) v
							.findViewById(R.id.textview_type);

					holder.textviewRecord = (TextView) v
							.findViewById(R.id.textview_record);
					holder.buttonDel = (Button) v
							.findViewById(R.id.button_delete);
					v.setTag(holder);
				} else {
					holder = (Holder) v.getTag();
				}
				r = items.get(position);
				if (r != null) {

					Date date = new Date(Long.valueOf(r.getCreateTime())
							.longValue());

					// Formats the creation time relative to now, with minimum resolution 0 and
					// abbreviated units.
					CharSequence foDate = DateUtils
							.getRelativeTimeSpanString(date.getTime(),
									System.currentTimeMillis(), 0,
									DateUtils.FORMAT_ABBREV_ALL);

					holder.textviewType.setText(r.getType());
					holder.textviewRank.setText("" + r.getRank());
					holder.textviewCreateTime.setText(foDate);
					holder.textviewRecord.setText(SpeedRecord
							.toReaderbleText(
									(r.getRecord().floatValue() / 1000f), 3));

					// The listener captures this row's Rank and position, and it is reset on every
					// bind so a recycled view never deletes the row it showed before.
					holder.buttonDel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Map<String, Object> bindParam = new HashMap<String, Object>();
							bindParam.put("_id", r.getRank());

							buildAlertMessageDeleteItem(mContext, bindParam,
									position);
						}
					});

					// The first row gets the highlight style. The else branch resets every other
					// row, because a recycled view would otherwise keep the highlight from an
					// earlier position 0.
					if (position == 0) {
						holder.textviewRank.setTextAppearance(mContext,
								R.style.BlueLight);
						holder.textviewCreateTime.setTextAppearance(mContext,
								R.style.BlueLight);
						holder.textviewType.setTextAppearance(mContext,
								R.style.BlueLight);
						holder.textviewRecord.setTextAppearance(mContext,
								R.style.BlueLight);

					} else {
						holder.textviewRank.setTextAppearance(mContext,
								R.style.NormalListItem);
						holder.textviewCreateTime.setTextAppearance(mContext,
								R.style.NormalListItem);
						holder.textviewType.setTextAppearance(mContext,
								R.style.NormalListItem);
						holder.textviewRecord.setTextAppearance(mContext,
								R.style.NormalListItem);
					}
				}
			}
			return v;
		}

		class Holder {
			TextView textviewRank;
			TextView textviewCreateTime;
			TextView textviewType;
			TextView textviewRecord;
			Button buttonDel;
		}
	}

	/**
	 * The dialog cannot be dismissed outside its buttons. On Yes it runs the named delete
	 * statement with bindParam and changes the adapter only if at least one row was affected. It
	 * then removes the entry at position and shows the empty header when none remain.
	 */
	public void buildAlertMessageDeleteItem(final Context context,
			final Map<String, Object> bindParam, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.msg_delete).setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						int res = AbatisService.getInstance(context)
								.execute("deleteSpeedRecord", bindParam);
						if (res > 0) {
							Rank rank = mMyRecordAdapter.getItem(position);
							mMyRecordAdapter.remove(rank);
							if ((mMyRecordAdapter.items == null)
									|| (mMyRecordAdapter.items.size() == 0)) {
								mHeaderView.setVisibility(View.VISIBLE);
							} else {
								mHeaderView.setVisibility(View.GONE);
							}
							mMyRecordAdapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
