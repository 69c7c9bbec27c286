/*
 * Home screen of the app: a list whose first three rows open the speed view, rank and record-timer
 * screens, and an options menu that opens the settings. While the screen is shown it holds a wake
 * lock and makes sure GpsService is running. When it is destroyed it stops that service unless the
 * background option in HudSetting is on. The ad view is set up once in onCreate and fades in
 * whenever an ad arrives.
 */
package com.evvovex.android.hud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvovex.android.hud.config.ActivityConfig;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.rank.FragmentActivityRank;
import com.evvovex.android.hud.recordtimer.FragmentActivityRecordTimer;
import com.evvovex.android.hud.speedview.FragmentActivitySpeedView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class ActivityIndex extends Activity implements AdListener {
	private static final String TAG = "ActivityIndex";

	public static final String ACTION_RECORD_SOUND = "com.android.provider.MediaStore.RECORD_SOUND";
	public static final String ACTION_NEW_PICTURE = "com.android.camera.NEW_PICTURE";
	public static final String ACTION_NEW_VIDEO = "com.android.camera.NEW_VIDEO";

	public static final String ACTION_SAMSUNG_METACHANGED = "com.samsung.sec.android.MusicPlayer.metachanged";
	public static final String ACTION_SAMSUNG_PLAYSTATECHANGED = "com.samsung.sec.android.MusicPlayer.playstatechanged";
	public static final String ACTION_SAMSUNG_STOP = "com.samsung.sec.android.MusicPlayer.playbackcomplete";

	PowerManager.WakeLock mWakeLock; // 화면끄지 않기

	/**
	 * Stays null until onAdmob first runs, so onAdmob sends one ad request and onDestroy destroys
	 * only a view that was set up.
	 */
	AdView mAdmob = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setting notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.activity_index);

		// 레이아웃에서 리스트뷰 가져오기
		ListView gridview = (ListView) findViewById(R.id.gridview_menu);

		// 리스트뷰에 들어갈 텍스트 배열 생성
		String[] buttonTextArray = getResources().getStringArray(R.array.button_text_array);

		// 무슨 어댑터이더라?
		gridview.setAdapter(new ArrayAdapter(this, R.layout.listview_index_menu, R.id.textview_text, buttonTextArray));

		// 리스너 달기
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View thisView, int position, long id) {
				// Positions follow the order of button_text_array, and rows past index 2 do
				// nothing, so a new string there also needs a new case here.
				switch (position) {
				case 0: // 바로 측정
					startActivity(new Intent(ActivityIndex.this, FragmentActivitySpeedView.class));
					break;
				case 1: // 0-100 측정
					startActivity(new Intent(ActivityIndex.this, FragmentActivityRank.class));
					break;
				case 2: // 로깅
					startActivity(new Intent(ActivityIndex.this, FragmentActivityRecordTimer.class));
					break;
				default:
				}
			}
		});

		// Power manager - 잠금 방지
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard light on. It is acquired here and again on
		// each resume, and released on each pause, so it is held only while the screen is shown.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mylock");
		mWakeLock.acquire();

		// Must come after setContentView because onAdmob looks up the ad view in this layout.
		onAdmob();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mWakeLock.isHeld()) mWakeLock.acquire();

		// Checking first keeps each resume from sending another start request, which would run the
		// service's onStartCommand and re-initialise its GPS state and log row.
		if (!GpsService.running(this)) {
			Intent startIntent = new Intent(this, GpsService.class);
			startIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startService(startIntent);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/** 옵션 메뉴 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Opens the options menu on the menu key, then still passes the event to the normal
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			this.openOptionsMenu();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.label_setting);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any selected item opens the settings screen, which matches onCreateOptionsMenu adding a
	 * single item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, ActivityConfig.class));
		return true;
	}

	@Override
	public void onDestroy() {
		if (mAdmob != null) {
			mAdmob.destroy();
		}

		// Held here only when the activity is destroyed without having been paused.
		if (mWakeLock.isHeld()) mWakeLock.release();

		// if block service
		if (!HudSetting.fetch().getBackground()) {
			// The service outlives this screen only when the background option is on; otherwise it
			// is stopped here, and any exception is printed so super.onDestroy still runs.
			try {
				Intent stopIntent = new Intent(this, GpsService.class);
				stopService(stopIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	public void onAdmob() {
		Log.e(TAG, "admob on");
		// The view is looked up and sent a request only on the first call; later calls just make
		// it visible again.
		if (mAdmob == null) {
			mAdmob = ((AdView) findViewById(R.id.admob));
			mAdmob.setAdListener(this);
			AdRequest adRequest = new AdRequest();
			mAdmob.loadAd(adRequest);
		}
		mAdmob.setVisibility(View.VISIBLE);
	}

	// ADmob
	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		Log.e(TAG, "" + arg1);
	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	/**
	 * Fades the ad view in each time a new ad is received.
	 */
	@Override
	public void onReceiveAd(Ad arg0) {
		Log.e(TAG, "" + arg0);
		mAdmob.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fast_fade_in));
	}

}
