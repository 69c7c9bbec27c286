/*
 * Lists ranking records fetched page by page from the server, filtered by the type picked in a
 * spinner. onCreateView binds the views, attaches the footer and adapter and starts the first
 * LoadRankTask; the spinner, the refresh button and the scroll listener start later tasks. The
 * fields mPage, mLastPage, mLoading and mCurrentMaxSpeed carry the paging state between these
 * callbacks and the task. The task makes its request off the UI thread and updates the adapter on
 * it. Tapping a row opens ActivityRecordDetail with that record's JSON.
 */
package com.evvovex.android.hud.rank;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;
import com.evvovex.android.hud.misc.SpeedRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRank extends Fragment {

    private int mPageSize = 50;
    /**
     * Next page number to request. It is reset to 1 whenever the list is rebuilt and advanced
     * after each non-empty page.
     */
    private int mPage = 1;
    private View mFooterView;

    String mCurrentMaxSpeed;
    int mNum;

    /**
     * Set in a task's onPreExecute and cleared when a task whose type still matches the selection
     * finishes; refresh and scroll loading are skipped while it is true.
     */
    public boolean mLoading = false;
    public String mRange = "today";
    public int mRangeVal = 30;

    /**
     * Set once the server returns an empty result array. It stops both the request in
     * doInBackground and scroll loading.
     */
    public boolean mLastPage = false;
    UserAdapter mUserAdapter;
    public ListView mListViewUser;
    private Spinner mSpinnerMaxSpeed;
    private Button mButtonRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, getArguments() returns null and the call throws, so the defaults
        // "today" and 1 apply. A missing key alone does not throw; it yields null or 0.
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
        View v = inflater.inflate(R.layout.fragment_rank, container, false);

        mSpinnerMaxSpeed = (Spinner) v.findViewById(R.id.spinner_max_speed);
        mListViewUser = (ListView) v.findViewById(R.id.listview_chatroom_list);
        mButtonRefresh = (Button) v.findViewById(R.id.button_refresh);

        mFooterView = MyApplication.sLayoutInflater
                .inflate(R.layout.view_listview_footer_rank, null, false);
        mFooterView.setVisibility(View.GONE);

        // The first entry is selected and read here, so when the listener later reports that same
        // entry, the equality check sees no change and starts no second load.
        mSpinnerMaxSpeed.setSelection(0);
        mCurrentMaxSpeed = mSpinnerMaxSpeed.getSelectedItem() + "";
        mListViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View thisView, int position, long id) {
                Rank rank = (Rank) parent.getItemAtPosition(position);
                Intent i = new Intent(getActivity(), ActivityRecordDetail.class);
                // The row's JSON text is passed on. For records parsed from the server this is the
                // server object itself, which the detail screen parses back.
                i.putExtra("KEY_ACTION_RECORD_DETAIL", rank.jsonObj.toString());

                startActivity(i);
            }
        });
        mSpinnerMaxSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View thisView, int position, long id) {
                String[] maxArray = getResources().getStringArray(R.array.max_speed);
                if (TextUtils.equals(mCurrentMaxSpeed, maxArray[position])) {

                } else {
                    // A changed type starts over. The new value is stored before the task is
                    // built, so the task captures it, and a fresh empty adapter, page 1 and a
                    // cleared last-page flag replace the old list.
                    mCurrentMaxSpeed = maxArray[position];
                    mUserAdapter = new UserAdapter(getActivity(), R.string.label_available,
                            new ArrayList<Rank>());
                    mListViewUser.setAdapter(mUserAdapter);
                    mPage = 1;
                    mLastPage = false;
                    new LoadRankTask().execute(null, null, null);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The adapter field survives when the view is recreated, so an existing list is kept. The
        // footer is added before setAdapter, which older ListView versions require.
        if (mUserAdapter == null) {
            mUserAdapter = new UserAdapter(getActivity(), R.string.label_available,
                    new ArrayList<Rank>());
        }
        mListViewUser.addFooterView(mFooterView);
        mListViewUser.setAdapter(mUserAdapter);

        // The first page is loaded only when no task is running and the list is empty.
        if (!mLoading) {
            if (mUserAdapter.getCount() == 0) {
                new LoadRankTask().execute(null, null, null);
            }
        }

        mButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mLoading) {
                    mUserAdapter = new UserAdapter(getActivity(), R.string.label_available,
                            new ArrayList<Rank>());
                    mListViewUser.setAdapter(mUserAdapter);
                    mPage = 1;
                    mLastPage = false;
                    new LoadRankTask().execute(null, null, null);
                }
            }
        });
        return v;

    }


    public class LoadRankTask extends AsyncTask<Void, Void, JSONObject> {
        // The type this load was started for; once another type is chosen its result is dropped.
        private final String mType = mCurrentMaxSpeed;

        @Override
        protected synchronized void onPreExecute() {
            super.onPreExecute();
            mFooterView.setVisibility(View.VISIBLE);
            mLoading = true;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            try {
                if (!mLastPage) {
                    // With mRangeVal 30, page 2 and type "100", the request is
                    // "rank/getList.json?range=30&page=2&type=100" on the test domain. Null is
                    // returned on IOException or after the last page.
                    String url = MyApplication.sTestDomain + "rank/getList.json?" + "range=" + mRangeVal
                            + "&page=" + mPage + "&type=" + mType;
					result = MyApplication.connectJson(url);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The load started for the newly chosen type fills the list and ends the loading.
			if (!TextUtils.equals(mType, mCurrentMaxSpeed)) return;
			if (result != null) {
				try {
					JSONArray resultArray = result.getJSONArray("result");
					// A non-empty page appends its records, clearing the list first only for page
					// 1, and advances mPage; an empty page marks the end.
					if(resultArray.length() > 0) {
						if(mPage == 1) mUserAdapter.clear();
						mPage++;

						for(int i=0; i < resultArray.length(); i++) {
							Rank q = new Rank();
							q.fromJSONObejct(resultArray.getJSONObject(i));
							mUserAdapter.add(q);
						}
						mUserAdapter.notifyDataSetChanged();
					}else mLastPage = true;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Loading state is cleared for a null result too. The scroll listener is attached only
			// here, so paging cannot begin before a first load has finished.
			mLoading = false;
			mFooterView.setVisibility(View.GONE);
			mListViewUser.setOnScrollListener(mRankingOnScrollListener);
		}
	}

	// Loads the next page when the list is scrolled to the bottom
	AbsListView.OnScrollListener mRankingOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Fires when the last visible position reaches the item count, which includes the
			// footer row. With 50 rows plus the footer, 40 first visible and 11 visible gives 51
			// >= 51. A totalItemCount above 1 means at least one rank row besides the footer.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (totalItemCount > 1) {
					if (!mLoading) {
						if (mUserAdapter.getCount() > 0) {
							if (!mLastPage) {
								try {
									new LoadRankTask().execute(null, null, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	};


	private class UserAdapter extends ArrayAdapter<Rank> {
		public List<Rank> items;

		public UserAdapter(Context context, int textViewResourceId,
				List<Rank> items) {
			super(context, textViewResourceId, items);
			// items is the same list given to ArrayAdapter, so rows added through add() are read
			// back here by position.
			this.items = items;
		}

		public int getCount() {
			return super.getCount();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (items == null)
				return null;

			if (v == null) {
				LayoutInflater vi = MyApplication.sLayoutInflater;
				v = vi.inflate(R.layout.view_listview_row_rank, null);
			}
			Rank r = items.get(position);
			if (r != null) {
				TextView textviewRank = (TextView) v.findViewById(R.id.textview_rank);
				TextView textviewCarName = (TextView) v.findViewById(R.id.textview_car_name);
				TextView textviewVendor = (TextView) v.findViewById(R.id.textview_vendor);
				TextView textviewType = (TextView) v.findViewById(R.id.textview_type);
				TextView textviewRecord = (TextView) v.findViewById(R.id.textview_record);

				textviewVendor.setText(r.getVendor());
				textviewType.setText(r.getType());
				textviewRank.setText(r.getRank() + "");
				textviewCarName.setText(r.getCarName());
				textviewRecord.setText(SpeedRecord.toReaderbleText(r.getRecord(), 3));
				textviewRecord.setTextAppearance(getActivity(), R.style.BlueLight);
			}

			return v;
		}
	}
}
