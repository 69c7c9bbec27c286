/*
 * Holds the app's HUD options as one shared object that the preference generator reads through its
 * annotated getters and that init fills from SharedPreferences. The constructor links in the
 * shared ProfileSetting and ToSixtySetting objects, which appear as nested entries. init must run
 * first with a Context: it stores mContext, which setIncNum and setTestMode use. It then passes
 * each stored value through its setter, so the side effects on GPSManager also happen at load
 * time. The boolean getters turn unset fields into false.
 */
package com.evvovex.android.hud.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Toast;

import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;
import com.evvovex.android.util.gps.GPSManager;

import de.dorlaza.prefgen.ObjectAnnotations;

public class HudSetting {

	/**
	 * Preference keys shared by the PrefKey annotations and by init, so the generated entries and
	 * the values read back use the same SharedPreferences entries.
	 */
	public class PrefKeys {
		public static final String KEY_SHOW_GRAPH = "KEY_SHOW_GRAPH" ;
		public static final String KEY_SHOW_COMPASS = "KEY_SHOW_COMPASS" ;
		public static final String KEY_RUN_BACKGROUND = "KEY_RUN_BACKGROUND" ;
		public static final String KEY_TEST_MODE = "test_mode" ;
		public static final String KEY_FLIP_MODE = "flip_mode" ;
		public static final String KEY_SHOW_TEXT = "show_text";

        public static final String KEY_SHOW_VISUAL = "show_visual";
		public static final String KEY_START_ON_BOOT = "KEY_START_ON_BOOT" ;
		public static final String KEY_INC_NUM = "KEY_INC_NUM" ;
		
		public static final String KEY_SPEED_UNIT = "speed_unit";
	}

	public enum SPEED_UNIT {KPH, MPH}
	
	/**
	 * Single shared instance, created lazily by fetch.
	 */
	private static HudSetting setting;
	/**
	 * Fallback used when the speed_limit key is absent.
	 */
	private static final String defaultSpeedLimit = "60"; 

	private ToSixtySetting toSixty;
	private ProfileSetting profile;
	private SPEED_UNIT speedUnit;
	/**
	 * Boxed Boolean fields are null until init or a setter runs, and each getter maps null to
	 * false.
	 */
	private Boolean flip;
	private Boolean testMode;
	private String speedLimit;

	private Boolean showGraph;
	private Boolean showCompass;
	private String incNum;
	
	private Boolean background;
	private Boolean startOnBoot;

	String mTitileProfile;
	String mTitileToSixty;
	String mTitileSpeedUnit;
	String mTitileTestMode;
	String mTitileShowCompass;
	String mTitileShowGraph;
	Context mContext;

	Record record;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HudSetting fetch() {
		if( setting == null ) {
			setting = new HudSetting();
		}
		return setting;
	}

	/**
	 * Takes the shared profile and 0-to-60 objects rather than new ones, so this object and other
	 * fetch callers see the same state.
	 */
	public HudSetting() {
		profile = ProfileSetting.fetch();
		toSixty = ToSixtySetting.fetch();
	}

	@ObjectAnnotations.Order(-1) @ObjectAnnotations.Title(R.string.title_to_sixty) @ObjectAnnotations.ValueDescription("") @ObjectAnnotations.DefaultValue("")
	public ToSixtySetting getToSixty() {
		return toSixty;
	}

	@ObjectAnnotations.Order(0) @ObjectAnnotations.Title(R.string.title_profile) @ObjectAnnotations.ValueDescription("") @ObjectAnnotations.DefaultValue("")
	public ProfileSetting getProfile() {
		return profile;
	}
	
	@ObjectAnnotations.Order(0) @ObjectAnnotations.Title(R.string.title_speed_unit) @ObjectAnnotations.ValueDescription("Speed Unit") @ObjectAnnotations.DefaultValue("KPH")
	@ObjectAnnotations.PrefKey(PrefKeys.KEY_SPEED_UNIT)
	public SPEED_UNIT getSpeedUnit() {
		// An unset unit reads as KPH, matching the annotation default.
		return speedUnit == null? SPEED_UNIT.KPH : speedUnit;
	}

	@ObjectAnnotations.Order(1) @ObjectAnnotations.Title(R.string.title_flip) @ObjectAnnotations.ValueDescription("Flip text") @ObjectAnnotations.DefaultValue("false")
	@ObjectAnnotations.PrefKey(PrefKeys.KEY_FLIP_MODE)
	public Boolean getFlip() {
		if( flip == null ) return false;
		else return flip;
	}

	@ObjectAnnotations.Order(2) @ObjectAnnotations.Title(R.string.title_test_mode) @ObjectAnnotations.ValueDescription("Test Mode") @ObjectAnnotations.DefaultValue("false")
	@ObjectAnnotations.PrefKey(PrefKeys.KEY_TEST_MODE)
	public Boolean getTestMode() {
		if( testMode == null ) return false;
		else return testMode;
	}

	@ObjectAnnotations.Order(0) @ObjectAnnotations.Title(R.string.title_show_graph) @ObjectAnnotations.ValueDescription("Show Graph") @ObjectAnnotations.DefaultValue("false")
	@ObjectAnnotations.PrefKey(PrefKeys.KEY_SHOW_GRAPH)
	public Boolean getShowGraph() {
		if( showGraph == null ) return false;
		else  return showGraph;
	}

	@ObjectAnnotations.Order(8) @ObjectAnnotations.Title(R.string.title_inc_num) @ObjectAnnotations.ValueDescription("") 
		@ObjectAnnotations.EntryValues(R.array.inc_val_array) @ObjectAnnotations.EntryTexts(R.array.inc_val_array) @ObjectAnnotations.DefaultValue("1")
	@ObjectAnnotations.PrefKey(PrefKeys.KEY_INC_NUM)
	public String getIncNum() {
		return incNum;
	}
	
	/**
	 * Parses the text with Integer.parseInt, so a non-numeric value throws NumberFormatException;
	 * for example, "2" sets 2 on the GPSManager. mContext comes from init, so this must not run
	 * before it.
	 */
	public void setIncNum(String incNum) {
		this.incNum = incNum;
		GPSManager.getInstance(mContext).setIncNum(Integer.parseInt(incNum));
	}
	public void setShowGraph(Boolean showGraph) {
		this.showGraph = showGraph;
	}

	@ObjectAnnotations.Order(0) @ObjectAnnotations.Title(R.string.title_show_compass) @ObjectAnnotations.ValueDescription("Show Compass") @ObjectAnnotations.DefaultValue("false")
	@ObjectAnnotations.PrefKey(PrefKeys.KEY_SHOW_COMPASS)
	public Boolean getShowCompass() {
		if( showCompass == null ) return false;
		else return showCompass;
	}

	@ObjectAnnotations.Order(0) @ObjectAnnotations.Title(R.string.title_run_background) @ObjectAnnotations.ValueDescription("Run on backround") @ObjectAnnotations.DefaultValue("false")
	@ObjectAnnotations.PrefKey(PrefKeys.KEY_RUN_BACKGROUND)
	public Boolean getBackground() {
		if( background == null ) return false;
		else return background;
	}
	
	public void setStartOnBoot(Boolean startOnBoot) {
		this.startOnBoot = startOnBoot;
	}
	
	public void setShowCompass(Boolean showCompass) {
		this.showCompass = showCompass;
	}

	public void setSpeedLimit(String speedLimit) {
		this.speedLimit = speedLimit;
	}

	/**
	 * testMode must be non-null because it is unboxed below. Turning it off also stops the GPS
	 * test. When mock locations are allowed, the GPS listener is restarted, and if test mode is on
	 * nothing more happens. With test mode on but mock locations off, a toast asks for them and
	 * the developer settings screen is opened.
	 */
	public void setTestMode(Boolean testMode) {
		this.testMode = testMode;
		GPSManager.getInstance(MyApplication.mContext).setTest(testMode);
		if( !testMode ) {
			GPSManager.getInstance(MyApplication.mContext).stopTest();
		}

		if( isMockLocationEnabled() ) {
			GPSManager.getInstance(MyApplication.mContext).stopListening();
			GPSManager.getInstance(MyApplication.mContext).startListening();
		}

		if( testMode ) {
			if( !(isMockLocationEnabled()) ) {
				Toast.makeText(mContext, mContext.getString(R.string.msg_turn_on_mock_location), 
						Toast.LENGTH_LONG).show();
			} else {
				return;
			}
			
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			// NEW_TASK is needed because mContext can be a non-Activity context, which cannot
			// start an activity without this flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Failures are only printed, not rethrown, so if the settings screen can't be opened,
			// test mode stays set and nothing else happens.
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				// Fall back to the settings app's own action name
				intent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				try {
					mContext.startActivity(intent);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
	}
	

	public void setBackground(Boolean background) {
		this.background = background;
	}

	public void setSpeedUnit(SPEED_UNIT speedUnit) {
		this.speedUnit = speedUnit;
	}

	public void setFlip(Boolean flip) {
		this.flip = flip;
	}

	/**
	 * mContext is assigned first because setTestMode and setIncNum use it. Fallbacks are false for
	 * the flags, "2" for the increment, KPH for the unit and "60" for the speed limit.
	 */
	public void init(SharedPreferences pref, Context context) {
		mContext = context;
		setBackground(pref.getBoolean(PrefKeys.KEY_RUN_BACKGROUND, false));
		setFlip(pref.getBoolean(PrefKeys.KEY_FLIP_MODE, false));
		setTestMode(pref.getBoolean(PrefKeys.KEY_TEST_MODE, false));
		setShowCompass(pref.getBoolean(PrefKeys.KEY_SHOW_COMPASS, false));
		setShowGraph(pref.getBoolean(PrefKeys.KEY_SHOW_GRAPH, false));
		setIncNum(pref.getString(PrefKeys.KEY_INC_NUM, "2"));

		// Any stored text other than exactly "KPH" selects MPH, for example "kph".
		String unit = pref.getString(PrefKeys.KEY_SPEED_UNIT, SPEED_UNIT.KPH.toString());
		if( SPEED_UNIT.KPH.toString().equals(unit) )
			setSpeedUnit(SPEED_UNIT.KPH);
		else
			setSpeedUnit(SPEED_UNIT.MPH);

		// The speed limit is read under a literal key rather than a PrefKeys constant and is kept
		// as text.
		String speedLimit = pref.getString("speed_limit", defaultSpeedLimit );
		setSpeedLimit(speedLimit);

		initTitles();
	}
	
	/**
	 * Caches localized titles from mContext, so it needs init's context and reflects the locale in
	 * effect when init ran.
	 */
	private void initTitles() {
		mTitileProfile = mContext.getString(R.string.title_profile);
		mTitileToSixty = mContext.getString(R.string.title_to_sixty);
		mTitileSpeedUnit = mContext.getString(R.string.title_speed_unit);
		mTitileTestMode = mContext.getString(R.string.title_test_mode);
		mTitileShowCompass = mContext.getString(R.string.title_show_compass);
		mTitileShowGraph = mContext.getString(R.string.title_show_graph);
	}

	/**
	 * Reads the secure ALLOW_MOCK_LOCATION setting; any value other than "0" counts as enabled.
	 */
	private boolean isMockLocationEnabled() {
        String mock_setting = Settings.Secure.getString(mContext.getContentResolver(),
        		Settings.Secure.ALLOW_MOCK_LOCATION);
        // getString returns null when the setting is absent, which reads as not allowed.
        return mock_setting != null && !(mock_setting.equals("0"));
    }

}
