package com.evvovex.android.hud;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric: the Application from the manifest, then the activity
 * its MAIN/LAUNCHER intent resolves to, whose home rows are printed. Not a test: the plain test run
 * skips it; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HudLauncher {

	@Test
	public void launch() throws Exception {
		// The launcher class is read from the manifest's MAIN/LAUNCHER intent and not named here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		ListView rows = (ListView) home.findViewById(R.id.gridview_menu);
		// Prints the title, then each home row with its index, in list order.
		System.out.println(home.getTitle() + " started " + home.getClass().getSimpleName() + ":");
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + i + ". " + rows.getItemAtPosition(i));
		}
	}
}
