/*
 * Drives the launcher activity through its lifecycle under Robolectric. It checks what the first
 * start sets up in the settings and the database, that each of the three menu rows starts its
 * screen, and that the wake lock follows pause and resume. It also checks that the GPS service is
 * started and that the options menu opens the settings screen.
 */
package com.evvovex.android.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.evvovex.android.hud.config.ActivityConfig;
import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.rank.FragmentActivityRank;
import com.evvovex.android.hud.recordtimer.FragmentActivityRecordTimer;
import com.evvovex.android.hud.speedview.FragmentActivitySpeedView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class ActivityIndexTest extends HudTestCase {

	/** The launcher activity as the manifest resolves it. */
	@Test
	public void homeScreenOpensEachScreenAndStartsTheService() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity comes from the manifest's launch intent rather than a named class, so the
		// test follows whichever activity the manifest marks as launcher.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Activity home = controller.get();

		// State the first start leaves behind: getIncNum reads the string "2" and sqlite_master
		// lists a SpeedLog table.
		assertEquals("2", HudSetting.fetch().getIncNum());
		assertEquals(1, count("SELECT count(*) FROM sqlite_master WHERE name = 'SpeedLog'"));

		ListView menu = (ListView) home.findViewById(R.id.gridview_menu);
		String[] rows = app.getResources().getStringArray(R.array.button_text_array);
		assertEquals(3, menu.getCount());
		Class<?>[] screens = { FragmentActivitySpeedView.class, FragmentActivityRank.class, FragmentActivityRecordTimer.class };
		for (int i = 0; i < 3; i++) {
			assertEquals(rows[i], menu.getItemAtPosition(i));
			// Each click records one started intent and getNextStartedActivity consumes it, so
			// each row's screen is checked against the click just made.
			shadowOf(menu).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The wake lock is expected to be held only in the foreground: pause and stop release it,
		// and resume takes it again.
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.restart().start().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		View ad = home.findViewById(R.id.admob);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNull(ad.getAnimation());
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// After the menu key, idling the main looper for a second runs whatever the key press
		// posted before the menu is read.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Menu options = shadowOf(home).getOptionsMenu();
		assertEquals(1, options.size());
		assertEquals(app.getString(R.string.label_setting), options.getItem(0).getTitle());
		home.onOptionsItemSelected(options.getItem(0));
		assertEquals(ActivityConfig.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}
}
