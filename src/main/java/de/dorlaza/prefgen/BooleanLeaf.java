/*
 * Builds a checkbox preference for a getter whose return type is exactly Boolean. The box starts
 * from the stored shared preference, parsed from the DefaultValue text when nothing is stored.
 * Changes go unchanged to the base listener, which writes them to the object.
 */
package de.dorlaza.prefgen;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import de.dorlaza.prefgen.INameMapping.TYPE;

import java.lang.reflect.Method;

/**
 * Leaf to represent {@link Boolean} values.
 * This leaf will simply create a {@link CheckBoxPreference}
 *
 */
public class BooleanLeaf implements ILeafFactory {

	@Override
	public boolean shouldGenerate(Class clazz) {
		// This is an identity check, so a getter returning primitive boolean is not accepted.
		return (Boolean.class == clazz);
	}
	
	public Preference generate(Object obj, Method method, PreferenceActivity act, INameMapping nameMapper  ) {
		CheckBoxPreference pref = new CheckBoxPreference(act);
		
		String key = nameMapper.toHumanReadable(method, obj, TYPE.KEY);
		nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE);
		
		boolean val;
		
		pref.getPreferenceManager();
		// Boolean.parseBoolean accepts only "true" (in any case), so a DefaultValue of "yes" gives
		// false here, unlike the TRUE_EXPR leaves.
		val = PreferenceManager.getDefaultSharedPreferences(act).getBoolean(key, Boolean.parseBoolean(nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE)));

		
		pref.setKey(key);
		pref.setDefaultValue(val);
		pref.setTitle(Utils.title(nameMapper.toHumanReadable(method, obj, TYPE.TITLE)));
		pref.setPersistent(true);
		// The initial state comes from the stored preference, not from calling the getter.
		pref.setChecked(val);

		OnLeafPrefernceChangedListener listener =  new OnLeafPrefernceChangedListener(obj, method, nameMapper, val);
		pref.setOnPreferenceChangeListener(listener);
		
		return pref;
	}

	/**
	 * Passes each change straight to the base listener without converting it.
	 */
	class BooleanLeafPreferenceChangeListener extends OnLeafPrefernceChangedListener  {
		private final Method method;
		
		public BooleanLeafPreferenceChangeListener(Object obj, Method method, INameMapping nameMapper, Object initObject) {
			super(obj, method, nameMapper, initObject);
			this.method = method;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			method.getReturnType();
			return super.onPreferenceChange(preference, newValue);
		}
		
	}
}
