/*
 * Drives the preference screen that ActivityConfig generates from the settings objects under
 * Robolectric. It checks titles, entries and defaults, then makes user edits and confirms they
 * reach HudSetting, ToSixtySetting, ProfileSetting, GPSManager and the shared preferences. Further
 * tests check that test mode starts and stops a stream of synthetic locations, and that fast real
 * readings flip the sign of the step. The prefgen PreferenceFactory is also checked on the test's
 * own Volume and Trip objects. choose and tick ask the change listener first and store the value
 * only if the listener accepts it.
 */
package com.evvovex.android.hud.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvovex.android.hud.HudTestCase;
import com.evvovex.android.hud.MyApplication;
import com.evvovex.android.hud.R;
import com.evvovex.android.util.gps.GPSCallback;
import com.evvovex.android.util.gps.GPSManager;

import de.dorlaza.prefgen.BooleanEnumLeaf;
import de.dorlaza.prefgen.DefaultNameMapper;
import de.dorlaza.prefgen.ObjectAnnotations;
import de.dorlaza.prefgen.PreferenceFactory;
import de.dorlaza.prefgen.SeekBarPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

@SuppressWarnings("deprecation")
public class SettingsTest extends HudTestCase {

	private static PreferenceScreen settings() {
		// setup() runs the activity up to resumed, so the screen is fully generated before any
		// preference is looked up.
		return Robolectric.buildActivity(ActivityConfig.class).setup().get().getPreferenceScreen();
	}

	/** A change as the user makes it: the change listener first, then the stored value. */
	private static void choose(ListPreference preference, String value) {
		// A value the listener rejects is never stored, so any assertion after a rejected change
		// sees the old value.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
	}

	private static void tick(CheckBoxPreference preference, boolean checked) {
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, checked)) {
			preference.setChecked(checked);
		}
	}

	/** The screen generated from HudSetting, and changes reaching it and the preferences. */
	@Test
	public void settingsScreenEditsHudSetting() {
		PreferenceScreen root = settings();
		MyApplication app = app();

		// The unit list offers KPH and MPH, and a fresh install starts on KPH.
		ListPreference unit = (ListPreference) root.findPreference("speed_unit");
		assertEquals(app.getString(R.string.title_speed_unit), unit.getTitle());
		assertArrayEquals(new CharSequence[] { "KPH", "MPH" }, unit.getEntries());
		assertEquals("KPH", unit.getValue());
		CheckBoxPreference flip = (CheckBoxPreference) root.findPreference("flip_mode");
		assertEquals(app.getString(R.string.title_flip), flip.getTitle());
		for (String key : new String[] { "test_mode", "KEY_SHOW_GRAPH", "KEY_SHOW_COMPASS", "KEY_RUN_BACKGROUND" }) {
			assertTrue(key, root.findPreference(key) instanceof CheckBoxPreference);
		}
		ListPreference step = (ListPreference) root.findPreference("KEY_INC_NUM");
		assertEquals(app.getString(R.string.title_inc_num), step.getTitle());
		assertEquals(4, step.getEntries().length);

		// A nested settings object becomes its own sub-screen, keyed by the declaring class name
		// plus the getter name, so getToSixty and getProfile are found by those keys.
		Preference toSixty = root.findPreference(HudSetting.class.getName() + ".getToSixty");
		assertTrue(toSixty instanceof PreferenceScreen);
		ListPreference target = (ListPreference) root.findPreference("max_speed");
		assertEquals(app.getString(R.string.title_max_speed), target.getTitle());
		assertEquals(ToSixtySetting.getMaxSpeed(), target.getValue());
		assertTrue(root.findPreference(HudSetting.class.getName() + ".getProfile") instanceof PreferenceScreen);
		EditTextPreference nick = (EditTextPreference) root.findPreference("KEY_NICK_NAME");
		assertEquals(app.getString(R.string.title_nick_name), nick.getTitle());
		assertEquals("Nick", nick.getText());
		ListPreference vendor = (ListPreference) root.findPreference("KEY_VENDOR");
		assertEquals(app.getString(R.string.title_vendor_name), vendor.getTitle());
		assertEquals(app.getResources().getStringArray(R.array.automobile_manufacturers).length, vendor.getEntries().length);
		assertEquals(ProfileSetting.fetch().getVendor(), vendor.getValue());

		// Every edit below goes through its listener first. The step text "5" ends up in
		// GPSManager as the int 5.
		choose(unit, "MPH");
		tick(flip, true);
		choose(step, "5");
		choose(target, app.getString(R.string.ZERO_TO_100KMH));
		if (nick.getOnPreferenceChangeListener().onPreferenceChange(nick, "Speedy")) {
			nick.setText("Speedy");
		}
		assertEquals(HudSetting.SPEED_UNIT.MPH, HudSetting.fetch().getSpeedUnit());
		assertTrue(HudSetting.fetch().getFlip());
		assertEquals(5, GPSManager.getInstance(app).getIncNum());
		// ToSixtySetting keeps the chosen entry text, here "0-100km/h", as it stands.
		assertEquals("0-100km/h", ToSixtySetting.getMaxSpeed());
		assertEquals("Speedy", ProfileSetting.fetch().getNikcName());
		// The edits are persisted in mPref under the preference keys, not only in memory.
		assertEquals("MPH", MyApplication.mPref.getString("speed_unit", null));
		assertTrue(MyApplication.mPref.getBoolean("flip_mode", false));

		// The in-memory values are changed behind the preferences' back. init then reloads MPH and
		// flip from mPref, which shows that init overwrites memory with what is stored.
		HudSetting.fetch().setSpeedUnit(HudSetting.SPEED_UNIT.KPH);
		HudSetting.fetch().setFlip(false);
		HudSetting.fetch().init(MyApplication.mPref, app);
		assertEquals(HudSetting.SPEED_UNIT.MPH, HudSetting.fetch().getSpeedUnit());
		assertTrue(HudSetting.fetch().getFlip());
	}

	/** Test mode feeds a synthetic fix a second, rising by the step, until it is turned off. */
	@Test
	public void testModeFeedsSyntheticFixes() throws Exception {
		// Mock locations are allowed before the GPS service starts, for the synthetic readings of
		// test mode.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
		startGpsService();
		final List<Location> fixes = new ArrayList<Location>();
		// Collects every location that GPSManager delivers. The other callbacks are ignored here.
		GPSManager.getInstance(app()).addGPSCallback(new GPSCallback() {
			public void onGPSUpdate(Location location) {
				fixes.add(location);
			}
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onGpsStatusChanged(int event) {}
		});
		PreferenceScreen root = settings();
		// A step of 3 makes the synthetic speeds 0, 3 and 6.
		choose((ListPreference) root.findPreference("KEY_INC_NUM"), "3");
		// An unrelated sleeping thread records whether it is ever interrupted. Switching test mode
		// on or off must stop only its own thread, so an interrupt reaching this one fails the
		// test.
		final boolean[] bystanderInterrupted = { false };
		Thread bystander = new Thread(() -> {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				bystanderInterrupted[0] = true;
			}
		});
		// Daemon, so its 60 s sleep never keeps the JVM alive after the test.
		bystander.setDaemon(true);
		bystander.start();
		tick((CheckBoxPreference) root.findPreference("test_mode"), true);
		// join(300) gives the toggle time to act while the bystander is still asleep.
		bystander.join(300);
		assertFalse("only the test-mode thread is interrupted", bystanderInterrupted[0]);
		// await polls until three readings have arrived. Their speeds must rise by the step from
		// 0.
		await(() -> fixes.size() >= 3);
		assertEquals("Test", fixes.get(0).getProvider());
		assertEquals(0f, fixes.get(0).getSpeed(), 0f);
		assertEquals(3f, fixes.get(1).getSpeed(), 0f);
		assertEquals(6f, fixes.get(2).getSpeed(), 0f);

		// The first 1.5 s lets a reading already in flight land. The second 1.5 s window is longer
		// than the one-second period, so it must add no reading.
		tick((CheckBoxPreference) root.findPreference("test_mode"), false);
		Thread.sleep(1500);
		idle();
		int stopped = fixes.size();
		Thread.sleep(1500);
		idle();
		assertEquals(stopped, fixes.size());
		assertFalse("only the test-mode thread is interrupted", bystanderInterrupted[0]);
	}

	/** Above 350 km/h the synthetic step turns down; a negative speed turns it up again. */
	@Test
	public void speedStepTurnsAbove350() {
		startGpsService();
		GPSManager manager = GPSManager.getInstance(app());
		// 98 m/s is 352.8 km/h, above 350, so the step becomes -2. At 97 m/s, 349.2 km/h, the step
		// stays -2: dropping back below 350 does not undo it. Only the negative speed turns the
		// step back to 2.
		drive(37.0, 127.0, 98f, System.currentTimeMillis());
		assertEquals(-2, manager.getIncNum());
		drive(37.0, 127.0, 97f, System.currentTimeMillis());
		assertEquals(-2, manager.getIncNum());
		drive(37.0, 127.0, -1f, System.currentTimeMillis());
		assertEquals(2, manager.getIncNum());
		// Real readings never switch test mode on.
		assertFalse(manager.isTest());
	}

	/** A settings object of the test's own, with one limited Integer getter. */
	public static class Volume {
		/**
		 * Starts at 30, the same as DefaultValue. ValueLimitations bounds the value to 10..50.
		 */
		private Integer level = 30;

		@ObjectAnnotations.Title(R.string.title_inc_num)
		@ObjectAnnotations.PrefKey("volume_level")
		@ObjectAnnotations.DefaultValue("30")
		@ObjectAnnotations.ValueLimitations(min = 10, max = 50)
		public Integer getLevel() {
			return level;
		}

		public void setLevel(Integer level) {
			this.level = level;
		}
	}

	/** An Integer getter gets a seek bar; a finished touch stores the limited value and sets it. */
	@Test
	public void integerGetterGetsASeekBar() {
		ActivityConfig activity = Robolectric.buildActivity(ActivityConfig.class).setup().get();
		Volume volume = new Volume();
		// Generates a screen from Volume alone, on a new screen from the activity's manager rather
		// than ActivityConfig's own.
		PreferenceScreen root = new PreferenceFactory(activity, new DefaultNameMapper())
				.generate(volume, activity.getPreferenceManager().createPreferenceScreen(activity));
		SeekBarPreference preference = (SeekBarPreference) root.findPreference("volume_level");
		// A null convertView makes the preference inflate its row against the activity's list.
		View view = preference.getView(null, activity.getListView());
		TextView monitor = (TextView) view.findViewById(R.id.textview_monitor);
		assertEquals(activity.getString(R.string.title_inc_num), ((TextView) view.findViewById(R.id.textview_title)).getText().toString());
		assertEquals("30", ((TextView) view.findViewById(R.id.textview_description)).getText().toString());
		assertEquals("30", monitor.getText().toString());
		SeekBar bar = (SeekBar) view.findViewById(R.id.seekbar_control);
		// The bar's maximum is the upper limit itself, 50, not the width of the range.
		assertEquals(50, bar.getMax());

		long now = SystemClock.uptimeMillis();
		// A press and release at x 0 moves the bar to its lowest position. The value shown, stored
		// and passed to setLevel is 10, the lower limit, not 0.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("10", monitor.getText().toString());
		assertEquals(10, MyApplication.mPref.getInt("volume_level", 0));
		assertEquals(Integer.valueOf(10), volume.getLevel());
	}

	public enum Answer { yes, no }

	/** A settings object of the test's own for the generator's leaf rules. */
	public static class Trip {
		/**
		 * The target starts as one of the entry values. The note has no Title, the unit starts
		 * null, and getStops has no PrefKey and returns null.
		 */
		private String target = "Online ranking";
		private String note = "current";
		private HudSetting.SPEED_UNIT unit;
		private Answer answer = Answer.no;

		/**
		 * Texts and values come from two different arrays, so the check at 323 shows that each
		 * text is paired with the value at the same index.
		 */
		@ObjectAnnotations.Title(R.string.title_max_speed) @ObjectAnnotations.PrefKey("trip_target")
		@ObjectAnnotations.EntryTexts(R.array.max_speed) @ObjectAnnotations.EntryValues(R.array.button_text_array)
		public String getTarget() { return target; }

		@ObjectAnnotations.PrefKey("trip_note")
		public String getNote() { return note; }

		@ObjectAnnotations.Title(R.string.title_speed_unit) @ObjectAnnotations.PrefKey("trip_unit")
		public HudSetting.SPEED_UNIT getUnit() { return unit; }
		/**
		 * Unit is the only getter with a setter, and only its change is checked to reach the
		 * object.
		 */
		public void setUnit(HudSetting.SPEED_UNIT unit) { this.unit = unit; }

		@ObjectAnnotations.Title(R.string.title_flip) @ObjectAnnotations.PrefKey("trip_answer")
		public Answer getAnswer() { return answer; }

		@ObjectAnnotations.Title(R.string.title_profile)
		public List<String> getStops() { return null; }
	}

	/**
	 * Lists keep each text with its value, a getter without a title shows its name, an added leaf
	 * wins, and null getters still generate.
	 */
	@Test
	public void generatedLeavesFollowTheObject() {
		ActivityConfig activity = Robolectric.buildActivity(ActivityConfig.class).setup().get();
		Trip trip = new Trip();
		PreferenceFactory factory = new PreferenceFactory(activity, new DefaultNameMapper());
		// With this leaf, the two-constant Answer enum becomes a check box instead of a list.
		factory.addLeaf(new BooleanEnumLeaf());
		PreferenceScreen root = factory.generate(trip, activity.getPreferenceManager().createPreferenceScreen(activity));

		ListPreference target = (ListPreference) root.findPreference("trip_target");
		assertArrayEquals(new CharSequence[] { "0-100km/h", "0-200km/h", "0-60km/h" }, target.getEntries());
		assertArrayEquals(new CharSequence[] { "Online ranking", "0 to target timer", "HUD speed view" }, target.getEntryValues());

		// Without a Title, the getter name minus "get" becomes the title.
		assertEquals("Note", root.findPreference("trip_note").getTitle());

		choose((ListPreference) root.findPreference("trip_unit"), "MPH");
		assertEquals(HudSetting.SPEED_UNIT.MPH, trip.getUnit());

		assertTrue(root.findPreference("trip_answer") instanceof CheckBoxPreference);
		// The five getters of Trip produce four children on the root.
		assertEquals(4, root.getPreferenceCount());

		// A SeekBarPreference built with null attributes still produces a view.
		assertTrue(new SeekBarPreference(activity, null).getView(null, activity.getListView()) != null);
	}
}
