/*
 * Shows the saved drive logs for a chosen date range, with totals for drive time, distance and
 * average speed. The spinner and the two date labels keep the range as epoch-millisecond tags on
 * the from and to text views. The search button, the refresh button and the first view creation
 * each start a LoadDriveLogTask. That task copies the tags into the shared parameter map, runs the
 * "getSpeedLog" query off the main thread, fills DriveLogAdapter, and then sums the same range
 * with raw SQL. Tapping a row opens the detail screen, and each row's delete button confirms
 * before deleting and then updates the list and totals. The mLoading flag keeps two loads from
 * overlapping.
 */
package com.evvovex.android.hud.speedview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import asia.sonix.android.orm.AbatisService;

import com.evvovex.android.hud.DateUtil;
import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;
import com.evvovex.android.hud.misc.Constants;
import com.evvovex.android.hud.misc.Misc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentDriveLogList extends Fragment {
	
	public Button mButtonRefresh;	
	/**
	 * Static map created fresh in every onCreate; each LoadDriveLogTask writes "from" and "to"
	 * into it before querying.
	 */
	public static Map<String, Object> mBindParam;
	/**
	 * Points to the same map as mBindParam once any LoadDriveLogTask has been constructed; the
	 * totals query reads its range from here.
	 */
	Map<String, Object> bindParam;
	String mCurrentMaxSpeed;
	int mNum;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; the search button, the refresh button and
	 * the initial load all check it first.
	 */
	public boolean mLoading = false;
	
	private TextView mTextViewSumDriveTime;
	private TextView mTextViewSumDriveDistance;
	private TextView mTextViewSumAvgSpeed;
	private Spinner mSpinnerDate; 
	private ImageButton mImageButtonSearch;
	private TextView mTextViewFrom;
	private TextView mTextViewTo;
	/**
	 * Read from the fragment arguments; if reading them throws, as when no arguments were set,
	 * they fall back to "today" and 1, not the field defaults.
	 */
	public String mRange = "today";
	public int mRangeVal = 30;
	
	private float sumDriveDistance;
	private long sumDriveTime;
	
	public ListView mListViewDriveLog;	
	DriveLogAdapter mDriveLogAdapter;

 	/**
 	 * Shown while a load runs and hidden when it finishes.
 	 */
 	private View mFooterView;
 	/**
 	 * Serves as the empty-list notice: visible when the adapter holds no items, hidden otherwise.
 	 */
 	private View mHeaderView;
 
	/**
	 * Set when a load returns an empty list.
	 */
	public boolean mLastPage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mBindParam = new HashMap<String, Object>();
		
		try {
			// getArguments() can be null, which throws here and takes the catch branch.
			mRange = getArguments().getString("range");
			mRangeVal = getArguments().getInt("val");
		} catch (Exception e) {
			mRange = "today";
			mRangeVal = 1;
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_log, container, false);
		
		mListViewDriveLog = (ListView) v.findViewById(R.id.listview_chatroom_list);
		mButtonRefresh = (Button) v.findViewById(R.id.button_refresh);
		mFooterView =  v.findViewById(R.id.listview_footer);
		mHeaderView=  v.findViewById(R.id.listview_header);
		mTextViewSumDriveTime =  (TextView) v.findViewById(R.id.textview_sum_drive_time);
		mTextViewSumDriveDistance =  (TextView) v.findViewById(R.id.textview_sum_drive_distance);
		mTextViewSumAvgSpeed =  (TextView) v.findViewById(R.id.textview_sum_avg_speed);
		mSpinnerDate = (Spinner) v.findViewById(R.id.spinner_date);
		mImageButtonSearch = (ImageButton) v.findViewById(R.id.imagebutton_search);
		mTextViewFrom = (TextView) v.findViewById(R.id.textview_from);
		mTextViewTo = (TextView) v.findViewById(R.id.textview_to);
		
		// Default range is the last seven days; the tags carry the epoch milliseconds that both
		// the date pickers and LoadDriveLogTask read.
		long from = Misc.addDate(new Date(), Calendar.DATE, -7);
		long to = Misc.addDate(new Date(), Calendar.DATE, 0);
		mTextViewFrom.setTag(from);
		mTextViewTo.setTag(to);
		
		// Picking an entry only moves the range tags and labels; nothing is loaded until the
		// search button is pressed. Positions 0 to 4 go back one day, seven days, one month, two
		// months and three months from today. Any other position leaves the tags as they were.
		mSpinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View thisView, int position, long id) {
				long from = Misc.addDate(new Date(), Calendar.DATE, -7);
				long to = Misc.addDate(new Date(), Calendar.DATE, 0);
				
				// These keys are replaced by the text view tags whenever a LoadDriveLogTask is
				// constructed, so what the search uses is the tag value set in the switch below,
				// not this pair.
				mBindParam.put("from", from);
				mBindParam.put("to", to);
				switch(position){
				  	case 0:
				  		from = Misc.addDate(new Date(), Calendar.DATE, -1);
				  		to = Misc.addDate(new Date(), Calendar.DATE, 0);
				  		
				  		mTextViewFrom.setTag(from);
				  		mTextViewTo.setTag(to);
				  		mTextViewFrom.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", from));
				  		mTextViewTo.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", to));
				  		break;
				  	case 1:
				  		from = Misc.addDate(new Date(), Calendar.DATE, -7);
				  		to = Misc.addDate(new Date(), Calendar.DATE, 0);
				  		
				  		mTextViewFrom.setTag(from);
				  		mTextViewTo.setTag(to);
				  		mTextViewFrom.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", from));
				  		mTextViewTo.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", to));
				  		break;
				  	case 2:
				  		from = Misc.addDate(new Date(), Calendar.MONTH, -1);
				  		to = Misc.addDate(new Date(), Calendar.DATE, 0);
				  		
				  		mTextViewFrom.setTag(from);
				  		mTextViewTo.setTag(to);
				  		mTextViewFrom.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", from));
				  		mTextViewTo.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", to));
				  		break;
				  	case 3:
				  		from = Misc.addDate(new Date(), Calendar.MONTH, -2);
				  		to = Misc.addDate(new Date(), Calendar.DATE, 0);
				  		
				  		mTextViewFrom.setTag(from);
				  		mTextViewTo.setTag(to);
				  		mTextViewFrom.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", from));
				  		mTextViewTo.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", to));
				  		break;
				  	case 4:
				  		from = Misc.addDate(new Date(), Calendar.MONTH, -3);
				  		to = Misc.addDate(new Date(), Calendar.DATE, 0);
				  		
				  		mTextViewFrom.setTag(from);
				  		mTextViewTo.setTag(to);
				  		mTextViewFrom.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", from));
				  		mTextViewTo.setText(DateUtil.milliSecondToTimeString("yyyy-MM-dd", to));
				  		break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
			
		mImageButtonSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipped while a load is running, as the refresh button is.
				if(!mLoading) new LoadDriveLogTask(mBindParam).execute(null, null, null);
				
			}
		});
		
		mTextViewFrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
			    // The tag holds a boxed Long from setTag(long), so the cast unboxes it; the picker
			    // opens on the date currently stored for this end of the range.
			    c.setTime(new Date((long)v.getTag()));
			    showDatePickerDialog(mTextViewFrom, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "mTextViewFrom");
			}
		});
		
		mTextViewTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
			    c.setTime(new Date((long)v.getTag()));
			    showDatePickerDialog(mTextViewTo, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "mTextViewTo");
			}
		});
		
		
		// Kept when the view is rebuilt, so an existing list survives and the load below is
		// skipped while the adapter still has rows.
		if(mDriveLogAdapter == null) mDriveLogAdapter = new DriveLogAdapter(getActivity(), R.string.label_available, new ArrayList<Map<String, Object>>());
		
		mListViewDriveLog.setAdapter(mDriveLogAdapter);		
		
		mListViewDriveLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View thisView, int position, long id) {
				// The id is the row's "rank" value, parsed by DriveLogAdapter.getItemId.
				startActivity(new Intent(getActivity(), ActivityLogDetail.class).putExtra("rowId", id));
			}
		});
		
		
		// Fills the list on first display only; a rebuilt view that already has rows does not
		// query again.
		if(!mLoading && mDriveLogAdapter.getCount() == 0){
			new LoadDriveLogTask(mBindParam).execute(null, null, null);
		}
		
		mButtonRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mLoading){
					// Refresh swaps in a new empty adapter before loading, whereas search reuses
					// the current one, which onPreExecute clears.
					mDriveLogAdapter = new DriveLogAdapter(getActivity(), R.string.label_available, new ArrayList<Map<String, Object>>());
					mListViewDriveLog.setAdapter(mDriveLogAdapter);
					new LoadDriveLogTask(mBindParam).execute(null, null, null);
				}
			}
		});
		
		return v;
	}
	
	
	/**
	 * Sums the drive time in seconds and the distance over the same range the list used, then
	 * writes the three summary labels. Because SUM over the whole range returns a single row, the
	 * loop body runs once.
	 */
	private void setSumRecordsOnTextViews() {
		String sql = " SELECT sum(record) AS record, sum(distance) AS distance from SpeedLog "
				  +  " WHERE createTime != '' "
				  +  " AND record != '' "
				  +  " AND createTime BETWEEN ? "
				  +  " AND ? ORDER BY rowId DESC;";
		
		// Reads the instance field bindParam, which is only assigned in the LoadDriveLogTask
		// constructor; this must not run before at least one task has been created.
		Cursor cur = AbatisService.getInstance(getActivity()).getReadableDatabase().rawQuery(sql, new String[] {bindParam.get("from") + "", bindParam.get("to") + ""});
		
		// Reset first so that a cursor with no row leaves zero totals rather than the previous
		// range's numbers.
		sumDriveTime = 0;
		sumDriveDistance = 0;
		while (cur.moveToNext()) {
			sumDriveTime = cur.getLong(0);
			sumDriveDistance = cur.getFloat(1);
		}
		cur.close();
		
		mTextViewSumDriveTime.setText(Misc.formatElapsedTime(sumDriveTime * Misc.SECOND_IN_MILLIS));
		// String.format uses the default locale, so 2.5 km shows as "2.500(km)" or, in a comma
		// locale, "2,500(km)".
		mTextViewSumDriveDistance.setText(String.format("%.3f", sumDriveDistance) + "(km)");
		// The average is kilometres per recorded second scaled by Constants.HOUR_MULTIPLIER; a
		// zero total time prints 0 so nothing is divided by zero.
		mTextViewSumAvgSpeed.setText((String.format("%.3f", sumDriveTime > 0 ? (sumDriveDistance / sumDriveTime) * Constants.HOUR_MULTIPLIER : 0f)) + "(avg)");
	}
	
	/**
	 * The bindParam parameter carries only "_id" for the delete and hides the field of the same
	 * name; the totals recomputed afterwards still use the field's search range.
	 */
	public void buildAlertMessageDeleteItem(Context context, final Map<String, Object> bindParam, final int position) {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
	    // The top row, which getView also draws in the highlight style, can never be deleted; it
	    // only gets a close button.
	    if (position == 0) {
	    	builder.setMessage(R.string.msg_cannot_delete)
	    	       .setCancelable(false)
	    	       .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
	    	           public void onClick(final DialogInterface dialog, final int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    } else {
	    	builder.setMessage(R.string.msg_delete)
		 	       .setCancelable(false)
		 	       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		 	           public void onClick(final DialogInterface dialog, final int id) {
		 	        	   int res = AbatisService.getInstance(context).execute("deleteSpeedLog", bindParam);
		 	        	   
		 	        	   // The list and totals change only when the delete reported at least one
		 	        	   // affected row; otherwise the dialog just closes.
		 	        	   if(res > 0){
								// position was captured when the row was bound, so it must still
								// match the adapter's order when the user confirms.
								Map<String, Object> rank = mDriveLogAdapter.getItem(position);
								mDriveLogAdapter.remove(rank);
								
								// items is the list the ArrayAdapter was built on, so the remove
								// above is already reflected in its size.
								if(mDriveLogAdapter.items==null || mDriveLogAdapter.items.size()==0){
									mHeaderView.setVisibility(View.VISIBLE);
								} else {
									mHeaderView.setVisibility(View.GONE);
								}
								
								mDriveLogAdapter.notifyDataSetChanged();
								
								setSumRecordsOnTextViews();
		 	        	   }
		 	           }
		 	       })
		 	       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		 	           public void onClick(final DialogInterface dialog, final int id) {
		 	                dialog.cancel();
		 	           }
		 	       });
	    }
	    	    	    
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * The tag string names the dialog in the activity's support fragment manager.
	 */
	public void showDatePickerDialog(TextView view, int year, int month, int day, String tag) {
	    DialogFragment newFragment = new DatePickerFragment(view, year, month, day);
	    newFragment.show(getActivity().getSupportFragmentManager(), tag);
	}
	
	
	/**
	 * Each run reads the range tags, clears the list, queries the logs in the background, adds
	 * them on the main thread and then refreshes the totals.
	 */
	public class LoadDriveLogTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread inside execute(), so mLoading is already true before any
			// further click can be handled.
			mDriveLogAdapter.clear();
			mFooterView.setVisibility(View.VISIBLE);
			mHeaderView.setVisibility(View.GONE);
			mLoading = true;
		}

		/**
		 * Runs on the thread that constructs the task and rebinds the shared bindParam field,
		 * which the totals query later depends on.
		 */
		public LoadDriveLogTask(Map<String, Object> param) {
			bindParam = param;
			bindParam.put("from", mTextViewFrom.getTag());
			// one day added so the whole end date is included
			bindParam.put("to", ((long)mTextViewTo.getTag()) + Misc.DAY_IN_MILLIS);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> list = null;
			
			try {
				// Returns null if the query throws, and onPostExecute handles that.
				list = AbatisService.getInstance(getActivity()).executeForMapList("getSpeedLog", bindParam);				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			try{
				// A null result throws here and is caught, so the list stays empty while the
				// loading state is still reset below.
				if(result.size() >  0) {
					for(int i = 0 ; i < result.size(); i++) {
						mDriveLogAdapter.add(result.get(i));
					}	
					mDriveLogAdapter.notifyDataSetChanged();
				} else {
					mLastPage = true;
				}	
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			mLoading = false;
			
			// Same empty-list check as after a delete: the header appears only when nothing was
			// loaded.
			if(mDriveLogAdapter.items==null || mDriveLogAdapter.items.size()==0){
				mHeaderView.setVisibility(View.VISIBLE);
			} else {
				mHeaderView.setVisibility(View.GONE);
			}
			
			mFooterView.setVisibility(View.GONE);
			
			// Runs another database query on the main thread after the list is filled, using the
			// same bindParam range.
			setSumRecordsOnTextViews();
			
		}

	};
	
	/**
	 * Backs the list with row maps; each map's "rank" entry serves both as the displayed rank and
	 * as the row id for opening and deleting.
	 */
	private class DriveLogAdapter extends ArrayAdapter<Map<String, Object>> {

        public List<Map<String, Object>> items;
		public Context mContext;

        public DriveLogAdapter(Context context, int textViewResourceId, List<Map<String, Object>> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                mContext = context;
        }
        
        @Override
        public int getCount() {
        	return super.getCount();
        }
        
        @Override
        public long getItemId(int position) {
	        // Goes through the string form, so a missing "rank" becomes "null" and Long.valueOf
	        // throws NumberFormatException.
	        return Long.valueOf(""+items.get(position).get("rank"));
        }
        
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
        	if (items == null) return null;
        	
        	Holder holder;                
                // Recycled rows reuse the Holder stored in their tag instead of looking up each
                // child view again.
                if (v == null) {                                
                		v = MyApplication.sLayoutInflater.inflate(R.layout.view_listview_row_log, null);
                		holder = new Holder();
                		holder.textviewRank = (TextView) v.findViewById(R.id.textview_rank);
                		holder.textviewCreateTime = (TextView) v.findViewById(R.id.textview_create_time);
                		holder.textviewDistance = (TextView) v.findViewById(R.id.textview_drive_distance);
                		holder.textviewDriveTime = (TextView) v.findViewById(R.id.textview_drive_time);
                		holder.textviewAvgSpeed = (TextView) v.findViewById(R.id.textview_avg_speed);
                		holder.buttonDel = (Button) v.findViewById(R.id.button_delete);
                		v.setTag(holder);
                } else{
                		holder = (Holder) v.getTag();
                }
                
                final Map<String, Object> r = items.get(position);                
                if (r != null) {                        
                        
                        try{
                        	String date = (String) DateFormat.format("E, MMMM dd, yyyy h:mm.ssaa", new Date(Long.valueOf(""+r.get("createTime"))));                      	
                        	
	                        }catch (Exception e) {
	                        	e.printStackTrace();
						}
	                                                
                        Date date = new Date(Long.valueOf(""+r.get("createTime")));	              
		                // createTime is epoch milliseconds, shown relative to now with abbreviated
		                // units and a minimum resolution of 0 ms.
		                CharSequence foDate = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_ALL);		                
		                holder.textviewCreateTime.setText(foDate);		                
                        
		                holder.textviewRank.setText(""+r.get("rank"));
                        // distance is stored as text or a number; 12.34 displays as "12.3km".
                        holder.textviewDistance.setText(String.format("%.1f", Float.valueOf(""+r.get("distance"))) + "km");
                        // record is in seconds; multiplying by SECOND_IN_MILLIS gives the
                        // milliseconds that formatElapsedTime expects, so 90 becomes 90000 ms.
                        holder.textviewDriveTime.setText(Misc.formatElapsedTime(Long.valueOf(""+r.get("record")) * Misc.SECOND_IN_MILLIS));		                                                              
                        holder.textviewAvgSpeed.setText("avg " + r.get("avgSpeed"));
                        
                        // Both branches set every style because row views are recycled: without
                        // the else branch, a reused first row would keep the highlight.
                        if(position == 0) {
                        	holder.textviewCreateTime.setTextAppearance(mContext, R.style.BlueLight);
                        	holder.textviewRank.setTextAppearance(mContext, R.style.BlueLight);
                        	holder.textviewDistance.setTextAppearance(mContext, R.style.BlueLight);
                        	holder.textviewDriveTime.setTextAppearance(mContext, R.style.BlueLight);
                        	holder.textviewAvgSpeed.setTextAppearance(mContext, R.style.BlueLight);	                        	
                        } else {
                        	holder.textviewCreateTime.setTextAppearance(mContext, R.style.NormalListItem);
                        	holder.textviewRank.setTextAppearance(mContext, R.style.NormalListItem);
                        	holder.textviewDistance.setTextAppearance(mContext, R.style.NormalListItem);
                        	holder.textviewDriveTime.setTextAppearance(mContext, R.style.NormalListItem);
                        	holder.textviewAvgSpeed.setTextAppearance(mContext, R.style.NormalListItem);	                        	
                        }
                        
                        // The listener is rebuilt on each bind so it deletes the row now shown,
                        // keyed by its "rank" value as "_id".
                        holder.buttonDel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, Object> bindParam = new HashMap<String, Object>();
								bindParam.put("_id", r.get("rank"));
								buildAlertMessageDeleteItem(mContext, bindParam, position);
							}
						});
                }
                return v;
        }

        /**
         * Holds one row's child views, cached in the row view's tag.
         */
        class Holder {
        	
    		TextView textviewRank;
    		TextView textviewCreateTime;
    		TextView textviewDistance;
    		TextView textviewDriveTime;
    		TextView textviewAvgSpeed;
    		Button buttonDel;
    		
        }
	}
}
