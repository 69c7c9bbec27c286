/*
 * Shows a live acceleration timer driven by GPS fixes. Each fix reaches onGPSUpdate and, unless
 * paused, is posted as message 0 to callbackHandler. The handler refreshes the speed, time and
 * distance texts from mGpsManager.mRecordForTimer and restarts the run when the car slows at low
 * speed. When the configured target speed is reached, it builds a MyCount that computes and saves
 * the time, then pauses updates for five seconds. onCreateView binds the views, restores the
 * tap-cycled text colours, registers this fragment as a GPS callback and starts the first run;
 * onDestroy unregisters it.
 */
package com.evvovex.android.hud.recordtimer;

import android.app.Dialog;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.config.ToSixtySetting;
import com.evvovex.android.hud.dbutil.DatabaseProvider;
import com.evvovex.android.hud.misc.Misc;
import com.evvovex.android.hud.misc.SpeedRecord;
import com.evvovex.android.hud.rank.FragmentActivityRank;
import com.evvovex.android.ui.widget.MirroredTextView;
import com.evvovex.android.util.gps.GPSCallback;
import com.evvovex.android.util.gps.GPSManager;

/**
 * GPSCallback lets GPSManager push fixes, provider changes and GPS status events into this
 * fragment.
 */
public class FragmentRecordTimer extends Fragment implements GPSCallback {
	/**
	 * The text views are static, so the handler and MyCount reach them directly; the most recently
	 * created view is the one that gets written.
	 */
	public static MirroredTextView mTextViewSpeed;
	private ImageButton mImageButtonGps;
	public static MirroredTextView mTextViewDriveTime;
	public static MirroredTextView mTextViewDriveDistance;
	public static MirroredTextView mTextViewSpeedLimit;
	public static TabHost mTabHost;
	FragmentActivityRank.TabsAdapter mTabsAdapter;
	ViewPager mViewPager;
	Dialog dialog;
	Dialog dialogHelp;
	public static MirroredTextView mTextViewDriveDistanceUnit;
	public static MirroredTextView mTextViewDriveTimeUnit;
	public static MirroredTextView mTextViewSpeedUnit;
	/**
	 * Tap counters for each text's colour; the colour used is the counter modulo the length of
	 * Misc.mTextColors, and the raw count is what gets persisted.
	 */
	Integer mNSpeedTouch = 0;
	Integer mNDistTouch = 0;
	Integer mNTimeTouch = 0;
	Integer mNLimitTouch = 0;
	Animation blinkAnimation;
	
	GPSManager mGpsManager;
	float sPrevSpeed = 0.0F;
	/**
	 * The previous fix, used only to decide whether speed is rising; it stays null until the first
	 * message arrives.
	 */
	Location mLastLocation = null;
	/**
	 * The handler is built on the thread that creates the fragment, so handleMessage runs there
	 * and can touch the views that GPS callbacks cannot safely reach directly.
	 */
	final Handler callbackHandler = new Handler() {
		 @Override
		 public synchronized void handleMessage(Message msg) {
			  switch (msg.what) {
			  case 0:
				  try {
					Location currentLocation = (Location)msg.obj;
					// The first fix becomes its own baseline so the speed comparison below has
					// something to subtract.
					if (mLastLocation == null) {
						mLastLocation = currentLocation;
					}
					
					// The unit label is set on every fix, so a unit change in settings shows up
					// without recreating the view.
					if (com.evvovex.android.hud.config.HudSetting.fetch().getSpeedUnit().equals(com.evvovex.android.hud.config.HudSetting.SPEED_UNIT.KPH)) {
						mTextViewSpeedUnit.setText("km/h");
					} else {
						mTextViewSpeedUnit.setText("mile/h");
					}
					
					boolean inc;
					
					// inc is true only for a strictly positive difference, so a steady speed
					// counts as not rising.
					inc = mGpsManager.mRecordForTimer.getCurrentLocation().getSpeed() - mLastLocation.getSpeed() > 0 ? true : false;

					// slowing down at low speed restarts the measurement
					if (!inc && SpeedRecord.toCurrentSpeedUnitMeterPerSec(mGpsManager.mRecordForTimer.getCurrentLocation().getSpeed()) <= 10) {
						// The record is reinitialised so timing starts again from the next fix;
						// the positive incNum set here is negated again in MyCount.onFinish.
						reset();
						mGpsManager.setIncNum(Integer.parseInt(HudSetting.fetch().getIncNum()));
					}
					
					// Stored after the comparison, so the next message compares against this fix.
					mLastLocation = currentLocation;

					mTextViewSpeed.setText(mGpsManager.mRecordForTimer.getCurrentSpeedText());
					
					// Once MyCount marks the record as recorded, time and distance stop updating
					// so the computed result stays on screen.
					if (!mGpsManager.mRecordForTimer.recorded) {
						// getFixedDriveTime is in milliseconds and is divided by 1000 for display
						// in seconds.
						mTextViewDriveTime.setText(SpeedRecord.toReaderbleText(mGpsManager.mRecordForTimer.getFixedDriveTime()/1000.0F, 0));
						mTextViewDriveDistance.setText(mGpsManager.mRecordForTimer.getDriveDistanceText());

						
						// The target is chosen by matching the saved setting against the three
						// string resources; a value that matches none never produces a record.
						if (TextUtils.equals(ToSixtySetting.getMaxSpeed(), getString(R.string.ZERO_TO_60KMH))) {
							if (mGpsManager.mRecordForTimer.toCurrentSpeedUnit() >= SpeedRecord.toCurrentSpeedUnit(60.0F)) {
								// All the recording happens in the MyCount constructor. The
								// five-second countdown only controls how long fixes are ignored
								// before onFinish resumes them.
								MyCount count = new MyCount(5000, 5000, (float) 60.0);	// 5sec
								count.start();
							}
						} else if (TextUtils.equals(ToSixtySetting.getMaxSpeed(), getString(R.string.ZERO_TO_100KMH))) {
							if (mGpsManager.mRecordForTimer.toCurrentSpeedUnit() >= SpeedRecord.toCurrentSpeedUnit(100.0F)) {
								MyCount count = new MyCount(5000, 5000, (float) 100.0);	// 5sec
								count.start();
							}
						} else if (TextUtils.equals(ToSixtySetting.getMaxSpeed(), getString(R.string.ZERO_TO_200KMH))) {
							if (mGpsManager.mRecordForTimer.toCurrentSpeedUnit() >= SpeedRecord.toCurrentSpeedUnit(200.0F)) {
								MyCount count = new MyCount(5000, 5000, (float) 200.0);	// 5sec
								count.start();
							}
						}
					}

					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			  default:
				  break;
			  }
		 }
	};


	/**
	 * The constructor saves a result for the target speed and shows it; the timer runs only to end
	 * the pause that the constructor starts.
	 */
	public class MyCount extends CountDownTimer {
		long mMillisInFuture = 0;

		public MyCount(long millisInFuture, long countDownInterval, float speedLimit) {
			super(millisInFuture, countDownInterval);
			// Pausing first makes onGPSUpdate drop fixes, so the handler cannot overwrite the
			// result shown below.
			setPause(true);
			// Despite its name, distance holds the speed gained since the first fix, in the units
			// getSpeed returns.
			float distance = mGpsManager.mRecordForTimer.getCurrentLocation().getSpeed() - mGpsManager.mRecordForTimer.getFirstLocation().getSpeed();
			float speed = SpeedRecord.toCurrentSpeedUnitMeterPerSec(distance);
			// scale the elapsed time to the exact target speed
			float speedTo0To60 =
					SpeedRecord.toCurrentSpeedUnit(speedLimit) 
					* (mGpsManager.mRecordForTimer.getFixedDriveTime()/1000.0F) / speed;
			// The result is passed in both seconds and milliseconds.
			mGpsManager.mRecordForTimer.saveRecordIfNew(speedTo0To60, (long) (speedTo0To60 * 1000), mGpsManager);

			// Setting recorded makes the handler skip its time, distance and target checks until
			// the record is reinitialised.
			mGpsManager.mRecordForTimer.recorded = true;

			mTextViewDriveTime.setText(SpeedRecord.toReaderbleText(speedTo0To60, 3));
			// The displayed speed is the target itself rather than the measured speed, matching
			// the scaled time.
			mTextViewSpeed.setText(SpeedRecord.toCurrentSpeedUnitText(speedLimit) + "");
			mTextViewDriveTime.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));

			// As in startTimer, test mode stores no row.
			if (!HudSetting.fetch().getTestMode()) {
				// A new row is opened so the next run is stored under a fresh record id.
				mGpsManager.mRecordForTimer.setRecordId(DatabaseProvider.insertSpeedRecord("", "", "", "", "", "", "", "", "", "", "", "", ""));
			}

		}

		@Override
		public void onFinish() {
			// Fixes flow again, the blinking stops and incNum is set to the negated configured
			// value.
			setPause(false);
			mTextViewDriveTime.clearAnimation();
			mGpsManager.setIncNum(Integer.parseInt(HudSetting.fetch().getIncNum())*-1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGpsManager = GPSManager.getInstance(getActivity());

		blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
		View v = inflater.inflate(R.layout.fragment_record_timer, container, false);

		mImageButtonGps = (ImageButton) v.findViewById(R.id.imagebutton_gps_top);
		mTextViewSpeed = (MirroredTextView) v.findViewById(R.id.textview_speed);
		mTextViewDriveTime = (MirroredTextView) v.findViewById(R.id.textview_drive_time_2);
		mTextViewDriveDistance = (MirroredTextView) v.findViewById(R.id.textview_drive_distance_2);
		mTextViewSpeedLimit = (MirroredTextView) v.findViewById(R.id.textview_speedlimit);
		mTextViewSpeedUnit = (MirroredTextView) v.findViewById(R.id.textview_speed_unit);
		mTextViewDriveTimeUnit = (MirroredTextView) v.findViewById(R.id.textview_time_unit);
		mTextViewDriveDistanceUnit = (MirroredTextView) v.findViewById(R.id.textview_distance_unit);
		
		// Counters default to 0, which selects the first colour in Misc.mTextColors.
		mNSpeedTouch = Misc.mPref.getInt("speed_color_number", 0);
		mNTimeTouch = Misc.mPref.getInt("drive_time_color_number", 0);
		mNDistTouch = Misc.mPref.getInt("drive_distance_color_number", 0);
		mNLimitTouch = Misc.mPref.getInt("speed_limit_color_number", 0);

		mTextViewSpeed.setTextColor(Misc.mTextColors[mNSpeedTouch % Misc.mTextColors.length]);
		mTextViewSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap moves to the next colour and commits the counter at once, so the choice
				// survives restarts.
				mNSpeedTouch++;
				mTextViewSpeed.setTextColor(Misc.mTextColors[mNSpeedTouch % Misc.mTextColors.length]);
				Misc.mEditor.putInt("speed_color_number", mNSpeedTouch);
				Misc.mEditor.commit();
			}
		});		
		mTextViewDriveTime.setTextColor(Misc.mTextColors[mNTimeTouch % Misc.mTextColors.length]);
		mTextViewDriveTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNTimeTouch++;
				mTextViewDriveTime.setTextColor(Misc.mTextColors[mNTimeTouch % Misc.mTextColors.length]);
				Misc.mEditor.putInt("drive_time_color_number", mNTimeTouch);
				Misc.mEditor.commit();
			}
		});		
		mTextViewDriveDistance.setTextColor(Misc.mTextColors[mNDistTouch % Misc.mTextColors.length]);
		mTextViewDriveDistance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNDistTouch++;
				mTextViewDriveDistance.setTextColor(Misc.mTextColors[mNDistTouch % Misc.mTextColors.length]);
				Misc.mEditor.putInt("drive_distance_color_number", mNDistTouch);
				Misc.mEditor.commit();
			}
		});		
		mTextViewSpeedLimit.setTextColor(Misc.mTextColors[mNLimitTouch % Misc.mTextColors.length]);
		mTextViewSpeedLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNLimitTouch++;
				mTextViewSpeedLimit.setTextColor(Misc.mTextColors[mNLimitTouch % Misc.mTextColors.length]);
				Misc.mEditor.putInt("speed_limit_color_number", mNLimitTouch);
				Misc.mEditor.commit();
			}
		});		
		
		// Tapping anywhere else on the layout reopens help unless the user chose not to see it
		// again.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.mPref.getBoolean("dontshow", false)) {
					showHelpDialog();
				}
			}
		});
		
		mImageButtonGps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the system location settings; any failure to start that activity is
					// caught and only printed.
					Intent intentSetting = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intentSetting);

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Registration happens after every view field is assigned. Because fixes are delivered
		// through the handler's queue, they are processed only after this method returns.
		mGpsManager.addGPSCallback(this);
		startTimer();

		if (!MyApplication.mPref.getBoolean("dontshow", false)) {
			showHelpDialog();
		}
		
		return v;
	}

	/**
	 * pause is written through the synchronized setter, and onGPSUpdate reads it to drop fixes.
	 */
	private boolean pause = false;
	private synchronized void setPause(boolean paused) {
		pause = paused;
	}
	
	/**
	 * Starts a run: restarts the test feed if GPSManager is in test mode, shows placeholders,
	 * resumes updates and clears the record. Outside test mode it also inserts a blank row whose
	 * id becomes the record id.
	 */
	private void startTimer() {
		if (mGpsManager.isTest()) {
			mGpsManager.restartTest();
		}
		resetTexts();
		setPause(false);
		mGpsManager.mRecordForTimer.init();

		if (!HudSetting.fetch().getTestMode()) {
			mGpsManager.mRecordForTimer.setRecordId(DatabaseProvider.insertSpeedRecord("", "", "", "", "", "", "", "", "", "", "", "", ""));
		}
	}

	/**
	 * Clears texts and the record but opens no new row and leaves the pause flag unchanged.
	 */
	private void stop() {
		resetTexts();
		mGpsManager.mRecordForTimer.init();
	}

	/**
	 * Clears only the record; the texts keep their values until the next fix redraws them.
	 */
	private void reset() {
		mGpsManager.mRecordForTimer.init();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Unregistering stops GPSManager from calling a destroyed fragment whose handler would still
	 * write to the static views.
	 */
	@Override
	public void onDestroy() {
		if (mGpsManager != null) {
			mGpsManager.removeGPSCallback(this);
		}
		super.onDestroy();
	}

	@Override
	public void onGPSUpdate(Location location) {
		// While paused, fixes are dropped rather than queued, so nothing stale is replayed after
		// the pause ends.
		if (!pause) {
			// The message code 0 is the only case the handler acts on.
			Message msg = Message.obtain(callbackHandler, 0, location);
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * The target label shows the saved max-speed setting, and the three measurements show "--"
	 * until a fix arrives.
	 */
	private void resetTexts() {
		mTextViewSpeedLimit.setText(ToSixtySetting.getMaxSpeed().toString());
		mTextViewDriveTime.setText("--");
		mTextViewSpeed.setText("--");
		mTextViewDriveDistance.setText("--");
	}	

	/**
	 * Stores one detail row for the current record: elapsed seconds, readable speed, latitude,
	 * longitude and altitude as strings, plus a final blank field.
	 */
	private void insertRecordDetail() {
		float time = (mGpsManager.mRecordForTimer.getFixedDriveTime())/1000.0F;
		DatabaseProvider.insertSpeedRecordDetail(mGpsManager.mRecordForTimer.getRecordId(), time+"", SpeedRecord.toReadableSpeed(GPSManager.getInstance(MyApplication.mContext).mRecordForTimer.getCurrentLocation().getSpeed()), GPSManager.getInstance(MyApplication.mContext).mRecordForTimer.getCurrentLocation().getLatitude()+"", GPSManager.getInstance(MyApplication.mContext).mRecordForTimer.getCurrentLocation().getLongitude()+"", GPSManager.getInstance(MyApplication.mContext).mRecordForTimer.getCurrentLocation().getAltitude()+"", "");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e("GPS", "onProviderDisabled");
	}


	@Override
	public void onProviderEnabled(String provider) {
		Log.e("GPS", "onProviderEnabled");
	}

	/**
	 * Provider status is only logged; the GPS button state is driven by onGpsStatusChanged
	 * instead.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (LocationProvider.AVAILABLE == status) {
			Log.e("GPS", "AVAILABLE");
		} else {
			Log.e("GPS", "NOT AVAILABLE");
		}
	}

	/**
	 * Resuming restarts the test feed if test mode is set and refreshes the target label. The GPS
	 * button stays disabled and blinking until GPSManager reports a fix.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (HudSetting.fetch().getTestMode()) {
			mGpsManager.restartTest();
		}
		mTextViewSpeedLimit.setText(ToSixtySetting.getMaxSpeed().toString());
		// Clearing the animation first avoids leaving a blink running from an earlier state.
		mImageButtonGps.clearAnimation();
		if (!mGpsManager.isGPSFix()) {
			mImageButtonGps.setEnabled(false);
			mImageButtonGps.startAnimation(blinkAnimation);
		} else {
			mImageButtonGps.setEnabled(true);
			mImageButtonGps.clearAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Starting or stopping GPS both mean there is no fix yet, so the button blinks disabled; only
	 * the first fix enables it.
	 */
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			mImageButtonGps.setEnabled(false);
			mImageButtonGps.clearAnimation();
			mImageButtonGps.startAnimation(blinkAnimation);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			mImageButtonGps.setEnabled(false);
			mImageButtonGps.clearAnimation();
			mImageButtonGps.startAnimation(blinkAnimation);
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			mImageButtonGps.setEnabled(true);
			mImageButtonGps.clearAnimation();
			break;
		default :
			break;
		}
	}	
	
	/**
	 * Builds the start/stop dialog once and reuses it. Start begins a new run and Stop clears it,
	 * and each swaps which button is visible. Tapping the root only dismisses the dialog.
	 */
	public void showButtonDialogBak() {
		if (dialog == null) {
			dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			// attributes
			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
			// The dialog dims everything behind it to 75 percent and uses the standard dialog
			// animation.
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lpWindow.dimAmount = 0.75f;
			lpWindow.windowAnimations = android.R.style.Animation_Dialog;
			dialog.getWindow().setAttributes(lpWindow);

			//contentView
			dialog.setContentView(R.layout.activity_play);

			// title = optional
			dialog.setTitle("This is my custom dialog box");

			// can cancel this dialog = optional
			dialog.setCancelable(true);

			// Dialog button
			final ImageButton imageButtonStart = (ImageButton) dialog.findViewById(R.id.imagebutton_start);
			final ImageButton imageButtonStop = (ImageButton) dialog.findViewById(R.id.imagebutton_stop);
			final View root = dialog.findViewById(R.id.root);
			imageButtonStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startTimer();
					dialog.dismiss();
					imageButtonStart.setVisibility(View.GONE);
					imageButtonStop.setVisibility(View.VISIBLE);
				}
			});
			imageButtonStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stop();
					dialog.dismiss();
					imageButtonStart.setVisibility(View.VISIBLE);
					imageButtonStop.setVisibility(View.GONE);
				}
			});
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		dialog.show();
	}	

	/**
	 * Builds the help dialog once and reuses it on later calls.
	 */
	public void showHelpDialog() {
		if (dialogHelp == null) {
			dialogHelp = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			// attributes
			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lpWindow.dimAmount = 0.75f;
			lpWindow.windowAnimations = android.R.style.Animation_Dialog;
			dialogHelp.getWindow().setAttributes(lpWindow);

			//contentView
			dialogHelp.setContentView(R.layout.activity_help);

			// title = optional
			dialogHelp.setTitle("This is my custom dialogHelp box");

			// can cancel this dialog = optional
			dialogHelp.setCancelable(true);

			// Dialog button
			View root = dialogHelp.findViewById(R.id.root);
			final Button buttonClose = (Button) dialogHelp.findViewById(R.id.button_close);
			final CheckBox checkBoxDontShow = (CheckBox) dialogHelp.findViewById(R.id.checkbox_dont_show);
			// The checkbox reflects the preference only when the dialog is first built; later
			// opens keep whatever state the box was left in.
			boolean checked = MyApplication.mPref.getBoolean("dontshow", false);
			checkBoxDontShow.setChecked(checked);

			// Tapping outside the content dismisses the dialog without saving the checkbox.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogHelp.dismiss();
				}
			});
			
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close writes the checkbox state either way, so unticking it turns the
					// automatic help back on.
					if (checkBoxDontShow.isChecked()) {
						MyApplication.mEditor.putBoolean("dontshow", true);
						MyApplication.mEditor.commit();
					} else {
						MyApplication.mEditor.putBoolean("dontshow", false);
						MyApplication.mEditor.commit();
						
					}
					dialogHelp.dismiss();
				}
			});
		}

		dialogHelp.show();
	}

}
