/*
 * Shows the HUD settings screen. It picks a theme by API level, creates an empty preference screen
 * and hands that screen, together with the shared HudSetting instance, to the preference
 * generator, which fills it.
 */
package com.evvovex.android.hud.config;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.evvovex.android.hud.R;

import de.dorlaza.prefgen.DefaultNameMapper;
import de.dorlaza.prefgen.PreferenceFactory;

@SuppressWarnings("deprecation")
public class ActivityConfig extends PreferenceActivity {

	public static final String TAG = "ActivityProfile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dark theme for API levels ECLAIR_0_1 through GINGERBREAD_MR1, light theme otherwise.
		// setTheme runs before super.onCreate so the theme is in place when the window is set up.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			setTheme(R.style.MyTheme);
		else 
			setTheme(R.style.MyThemeLight);
		super.onCreate(savedInstanceState);

		final PreferenceFactory pf = new PreferenceFactory(this,
                new DefaultNameMapper());
        final PreferenceScreen root = getPreferenceManager()
                .createPreferenceScreen(this);
        setPreferenceScreen(root);

        // Builds the preference entries from the annotated getters of the settings object
        pf.generate(HudSetting.fetch(), root);
	}
}
