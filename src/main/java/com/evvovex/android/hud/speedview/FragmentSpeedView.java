/*
 * Shows live driving data from GPS fixes as a gauge, mirrored and plain text readouts, an optional
 * compass and an optional rolling speed chart. The fragment registers with the shared GPSManager
 * while resumed. Each fix is posted to callbackHandler, which writes the trip record and a detail
 * row to the database on a background thread, moves the gauge hand, appends a chart point and
 * refreshes every text view from mGpsManager.mRecordForLog. The views must be bound in
 * onCreateView before onResume or any fix arrives, because both use them directly. Readout colors
 * are cycled by tapping and kept in shared preferences.
 */
package com.evvovex.android.hud.speedview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovex.android.hud.R;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.config.HudSetting.SPEED_UNIT;
import com.evvovex.android.hud.dbutil.DatabaseProvider;
import com.evvovex.android.hud.misc.Misc;
import com.evvovex.android.ui.widget.MirroredTextView;
import com.evvovex.android.util.gps.GPSCallback;
import com.evvovex.android.util.gps.GPSManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Receives GPSCallback events while between onResume and onPause, and turns them into UI updates
 * and speed-log writes.
 */
public class FragmentSpeedView extends Fragment implements GPSCallback {
	public static String TAG = FragmentSpeedView.class.getSimpleName();

	public static final String TYPE = "type";
	private ImageButton mImageButtonGps;
	
	// Chart.
	private GraphicalView mChartView;
    private String mDateFormat;
    /**
     * The chart's data and styling; initChartView attaches one XYSeries and a matching
     * XYSeriesRenderer to these, and add() feeds points into mCurrentSeries.
     */
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    private XYSeries mCurrentSeries;
    private LinearLayout mChartLayout;

	CompassView mCompassView;

	// Mirrored textview.
	MirroredTextView mMirroredTextViewSpeed;
	MirroredTextView mMirroredTextViewDrivetTime;
	MirroredTextView mMirroredTextViewDriveDistance;
	MirroredTextView mTextViewSpeedUnit;
	
	// Top textview.
	TextView mTextViewDriveDistanceTop;
	TextView mTextViewDrivetTimeTop;
	TextView mTextViewGpsStatusTop;

	HudSetting hudSetting;
	Animation blinkAnimation;
	private SpeedView mSpeedView;
	View thisView;

	GPSManager mGpsManager;
	/**
	 * Fix handled just before the current one; the handler compares speeds against it to pick the
	 * direction of the gauge nudge.
	 */
	Location mLastLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are read once here, so the compass, graph and unit choices take effect from
		// this snapshot each time onResume and the handler check them.
		hudSetting = HudSetting.fetch();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeGPSCallback in onPause, so fixes only reach the handler while the
		// fragment is visible and its views exist.
		mGpsManager.addGPSCallback(this);

		if(hudSetting.getShowCompass()){
			mCompassView.setVisibility(View.VISIBLE);
		}else{
			mCompassView.setVisibility(View.GONE);
		}

		if(hudSetting.getShowGraph()){
			mChartView.setVisibility(View.VISIBLE);
			mChartLayout.setVisibility(View.VISIBLE);
		}else{
			mChartView.setVisibility(View.GONE);
			mChartLayout.setVisibility(View.GONE);
		}

		// The GPS button stays disabled and blinking until the manager reports a fix; clearing
		// first stops a blink from an earlier resume before the state is chosen again.
		mImageButtonGps.clearAnimation();
		if(!mGpsManager.isGPSFix()){
			mImageButtonGps.setEnabled(false);
			mImageButtonGps.startAnimation(blinkAnimation);
		}else{
			mImageButtonGps.setEnabled(true);
			mImageButtonGps.clearAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mGpsManager.removeGPSCallback(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onAttach(Activity acitivity){
		super.onAttach(acitivity);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The manager and blink animation are set up here rather than in onCreate because onResume
		// and the GPS callbacks both rely on them and on the views bound below.
		mGpsManager = GPSManager.getInstance(getActivity());
		
		blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
		thisView = inflater.inflate(R.layout.fragment_speed_view, container, false);
		mImageButtonGps = (ImageButton)thisView.findViewById(R.id.imagebutton_gps_top);
		mSpeedView = (SpeedView) thisView.findViewById(R.id.speedview);
		mCompassView = (CompassView)thisView.findViewById(R.id.compass_view);
		
		// The two tab views are stored in static fields of the activity; each click hides the
		// tapped tab and shows the other, so exactly one stays visible after any tap.
		FragmentActivitySpeedView.mTab1=thisView.findViewById(R.id.tab1);
		FragmentActivitySpeedView.mTab2=thisView.findViewById(R.id.tab2);
		FragmentActivitySpeedView.mTab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivitySpeedView.mTab1.setVisibility(View.GONE);
				FragmentActivitySpeedView.mTab2.setVisibility(View.VISIBLE);
			}
		});
		
		FragmentActivitySpeedView.mTab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivitySpeedView.mTab1.setVisibility(View.VISIBLE);
				FragmentActivitySpeedView.mTab2.setVisibility(View.GONE);
			}
		});
		
		
		
		mImageButtonGps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
	        		// Opens the system location settings; any exception, such as no activity able
	        		// to handle the intent, is printed and ignored so the tap cannot crash the
	        		// fragment.
	        		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// The order only matters in that all three must finish before the view is returned, since
		// onResume and the handler use these fields.
		initTopViews();
		initChartView();
		initMirrorViews();
		return thisView;
	}

	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	/**
	 * Wraps the fix in a message with what = 0 so the work runs in callbackHandler's thread
	 * instead of the caller's.
	 */
	public void onGPSUpdate(Location location) {
		Message locMsg = Message.obtain(callbackHandler, 0, location);
		callbackHandler.sendMessage(locMsg);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Started and stopped both mean there is no usable fix yet, so the button is disabled and
		// blinks; only the first fix enables it and stops the blink. Other events leave it
		// unchanged.
		switch(event){
			case GpsStatus.GPS_EVENT_STARTED :
				mImageButtonGps.setEnabled(false);
				mImageButtonGps.clearAnimation();
				mImageButtonGps.startAnimation(blinkAnimation);
				break;
			case GpsStatus.GPS_EVENT_STOPPED :
				mImageButtonGps.setEnabled(false);
				mImageButtonGps.clearAnimation();
				mImageButtonGps.startAnimation(blinkAnimation);
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX :
				mImageButtonGps.setEnabled(true);
				mImageButtonGps.clearAnimation();
				break;
		}
	}

	/**
	 * Tap counters for readout colors; each is used modulo Misc.mTextColors.length, so it may grow
	 * without bound and still pick a valid color.
	 */
	Integer mNSpeedTouch = 0;
	Integer mNDistTouch = 0;
	Integer mNTimeTouch = 0;
	Integer mNLimitTouch = 0;
	
	
	/**
	 * X value of the next chart point, one step per handled fix while the graph is shown.
	 */
	double time = 0;
	final Handler callbackHandler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
					final Location currentLocation = (Location)msg.obj;
					// On the first fix there is no earlier location, so the current one stands in
					// and the speed comparison below sees no increase.
					if(mLastLocation == null){
						mLastLocation = currentLocation;
					}
				// Database writes run on a new thread for each fix so the handler does not block
				// on them; the thread reads the shared trip record when it runs, not when the fix
				// arrived.
				new Thread(new Runnable() {
					@Override
					public void run() {
						DatabaseProvider.updateSpeedLog(mGpsManager.mRecordForLog.getRecordId(), "" + mGpsManager.mRecordForLog.getDriveTime(),
								"", "", "", "", "", "", "", "", mGpsManager.mRecordForLog.getCreateTime(),
								mGpsManager.mRecordForLog.getDriveDistance() + "", "", "", mGpsManager.mRecordForLog.getAvgSpeedText(),
								mGpsManager.mRecordForLog.getMaxSpeedText());
						DatabaseProvider.insertSpeedLogDetail(mGpsManager.mRecordForLog.getRecordId(), "" + currentLocation.getTime(),
								mGpsManager.mRecordForLog.getCurrentSpeedText(), "" + currentLocation.getLatitude(),
								"" + currentLocation.getLongitude(), "" + currentLocation.getAltitude(), "");
						}
				}).start();
				
				// The unit label is set on every fix, so a unit change in settings shows up on the
				// next update.
				if(hudSetting.getSpeedUnit().equals(SPEED_UNIT.KPH)){
					mTextViewSpeedUnit.setText("km/h");
				}else{
					mTextViewSpeedUnit.setText("mile/h");
				}
				
				if(currentLocation!=null) {
					boolean speedIncreased=false;
					// Strictly greater means an equal speed counts as not increased, so steady
					// driving takes the subtracting branch.
					if (mLastLocation.getSpeed() < currentLocation.getSpeed()) {
						speedIncreased=true;
					}

					// The displayed speed comes from the trip record in the chosen unit, not from
					// the Location itself; only the direction of change is taken from the two
					// fixes.
					float currentSpeed = mGpsManager.mRecordForLog.toCurrentSpeedUnit();
					
					
					mSpeedView.setTitle(hudSetting.getSpeedUnit().toString());
					
					// Nudges the hand target by a fixed amount in the direction the speed moved,
					// e.g. a recorded 50 becomes 51.242742 when rising and 48.757258 otherwise.
					if(speedIncreased)
						currentSpeed += 1.242742f;
					else
						currentSpeed -= 1.242742f;
					  
					mSpeedView.setHandTarget(currentSpeed);
				}else {
					Log.w(TAG, "Empty location event received");
				}
				// Points are only added while the graph is on, so time does not advance while it
				// is hidden and the x axis stays continuous.
				if(hudSetting.getShowGraph()){
					time++;
					add(time, mGpsManager.mRecordForLog.toCurrentSpeedUnit());
				}

				mTextViewGpsStatusTop.setText(GPSManager.mAccuracy+"");
				mTextViewDrivetTimeTop.setText(mGpsManager.mRecordForLog.getDriveTimeText());
				mTextViewDriveDistanceTop.setText(mGpsManager.mRecordForLog.getDriveDistanceText());

				mMirroredTextViewSpeed.setText(mGpsManager.mRecordForLog.getCurrentSpeedText());
				mMirroredTextViewDrivetTime.setText(mGpsManager.mRecordForLog.getDriveTimeText());
				mMirroredTextViewDriveDistance.setText(mGpsManager.mRecordForLog.getDriveDistanceText());


				// Reset.
				mLastLocation = currentLocation;
				break;
			}
		}
	};
	
	
	/**
	 * Builds the line chart inside the chart layout on first call and repaints it on later calls,
	 * then applies the display styling and adds a white series for speed.
	 */
	public void initChartView(){
		if (mChartView == null) {
	    	mChartLayout = (LinearLayout)thisView.findViewById(R.id.chart);
			mChartView = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
		    mChartView.setBackgroundColor(Color.TRANSPARENT);
		    mRenderer.setClickEnabled(false);
		    mRenderer.setSelectableBuffer(100);
		    mRenderer.setBackgroundColor(Color.BLACK);
		    mRenderer.setApplyBackgroundColor(true);
		    mRenderer.setZoomEnabled(false);
		    mRenderer.setPanEnabled(false);
		    mRenderer.setAntialiasing(true);
		    mRenderer.setShowGridY(true);
		    mRenderer.setDisplayValues(true);
			mChartLayout.addView(mChartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (mDataset.getSeriesCount() > 0) {
			}
	     } else {
	    	 mChartView.repaint();
	     }
	    
	    // mRenderer settings
	    mRenderer.setApplyBackgroundColor(false);
	    mRenderer.setBackgroundColor(Color.TRANSPARENT);
	    mRenderer.setAxisTitleTextSize(16);
	    mRenderer.setChartTitleTextSize(20);
	    mRenderer.setLabelsTextSize(15);
	    mRenderer.setLegendTextSize(15);
	    mRenderer.setMargins(new int[]{0,15,0,10});
	    mRenderer.setZoomButtonsVisible(false);
	    mRenderer.setPointSize(10);
	    mRenderer.setShowGridX(true);
	    mRenderer.setShowGridY(false);
	    mRenderer.setShowLegend(false);
	    mRenderer.setShowAxes(false);
	    mRenderer.setShowLabels(true);
	    mRenderer.setShowXLabels(false);
	    mRenderer.setShowYLabels(true);
	    
	    String seriesTitle = "speed(km/h)";
	    // create new series
	    XYSeries series = new XYSeries(seriesTitle);
	    mDataset.addSeries(series);
	    mCurrentSeries = series;
	    // create new renderer
	    XYSeriesRenderer renderer = new XYSeriesRenderer();
	    mRenderer.addSeriesRenderer(renderer);
	    // set some renderer properties
	    renderer.setColor(Color.WHITE);
	    renderer.setPointStyle(PointStyle.POINT);
	    renderer.setFillPoints(true);
	    renderer.setLineWidth(2.5f);
	    renderer.setGradientEnabled(true);
	}

	/**
	 * Adds one point and, once the x value passes 60, drops the oldest, so the series holds a
	 * sliding window of 60 points: at i = 61 there are 61 points briefly, then 60.
	 */
	public void add(double i, double speed){
    	mCurrentSeries.add(i, speed);
    	// Removal uses the x value, not the point count, so this window only holds while x starts
    	// at 1 and rises by one per call, as the handler does.
    	if(i>60) mCurrentSeries.remove(0);
    	if (mChartView != null) {
            mChartView.repaint();
    	}
	}
	
	/**
	 * Binds the status, time and distance text views shown above the gauge.
	 */
	public void initTopViews(){
		mTextViewGpsStatusTop = (TextView)thisView.findViewById(R.id.textview_gpsstatus_top);
		mTextViewDrivetTimeTop = (TextView)thisView.findViewById(R.id.textview_drive_time_top);
		mTextViewDriveDistanceTop = (TextView)thisView.findViewById(R.id.textview_drive_distance_top);

	}
	
	/**
	 * Binds the mirrored readouts and restores each one's color from its saved tap count, then
	 * makes each tap advance to the next color and save the new count.
	 */
	public void initMirrorViews(){
		mMirroredTextViewSpeed = (MirroredTextView)thisView.findViewById(R.id.mtextview_speed);
		mMirroredTextViewDrivetTime = (MirroredTextView)thisView.findViewById(R.id.mtextview_drive_time);
		mMirroredTextViewDriveDistance = (MirroredTextView)thisView.findViewById(R.id.mtextview_drive_distance);
		mTextViewSpeedUnit = (MirroredTextView)thisView.findViewById(R.id.textview_speed_unit);
		
		// saved color indexes of the digits.
		mNSpeedTouch =  Misc.mPref.getInt("speed_color_number", 0);
		mNTimeTouch =Misc.mPref.getInt("drive_time_color_number", 0);
		mNDistTouch =Misc.mPref.getInt("drive_distance_color_number", 0);
		mNLimitTouch =Misc.mPref.getInt("speed_limit_color_number", 0);
		
		// With, say, five colors and a saved count of 7, 7 % 5 = 2 picks the third color; each tap
		// moves one step and wraps back to the first.
		mMirroredTextViewSpeed.setTextColor(Misc.mTextColors[mNSpeedTouch%Misc.mTextColors.length]);
		mMirroredTextViewSpeed.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						mNSpeedTouch++;
						mMirroredTextViewSpeed.setTextColor(Misc.mTextColors[mNSpeedTouch%Misc.mTextColors.length]);
						// The count is committed right away so the choice survives the fragment
						// being recreated; it is read back the next time these views are bound.
						Misc.mEditor.putInt("speed_color_number", mNSpeedTouch);
						Misc.mEditor.commit();
					}
				});
		
		mMirroredTextViewDrivetTime.setTextColor(Misc.mTextColors[mNTimeTouch%Misc.mTextColors.length]);
		mMirroredTextViewDrivetTime.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						mNTimeTouch++;
						mMirroredTextViewDrivetTime.setTextColor(Misc.mTextColors[mNTimeTouch%Misc.mTextColors.length]);
						Misc.mEditor.putInt("drive_time_color_number", mNTimeTouch);
						Misc.mEditor.commit();
					}
				});
		
		mMirroredTextViewDriveDistance.setTextColor(Misc.mTextColors[mNDistTouch%Misc.mTextColors.length]);
		mMirroredTextViewDriveDistance.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						mNDistTouch++;
						mMirroredTextViewDriveDistance.setTextColor(Misc.mTextColors[mNDistTouch%Misc.mTextColors.length]);
						Misc.mEditor.putInt("drive_distance_color_number", mNDistTouch);
						Misc.mEditor.commit();
					}
				});
	}
}
