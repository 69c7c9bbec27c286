/*
 * Builds a list preference for a getter that returns an enum, offering each constant's text as
 * both entry and value. It reads the stored string, falling back to the DefaultValue text, and
 * uses it for the summary and the selected value. The getter's current constant is selected by
 * ordinal first. The stored string is applied afterwards, so it decides the final selection.
 */
package de.dorlaza.prefgen;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import de.dorlaza.prefgen.INameMapping.TYPE;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Leaf to represent enums.
 * This leaf will simply create a {@link ListPreference}
 *
 */
public class EnumLeaf implements ILeafFactory {

	private static final String TRUE_EXPR = "(true|yes|ja)";

	public boolean shouldGenerate(Class clazz) {
		// For a three-constant enum starting with yes, this leaf rejects it and BooleanEnumLeaf
		// also rejects it, because that leaf needs exactly two constants.
		return clazz.isEnum() && !clazz.getEnumConstants()[0].toString().matches(TRUE_EXPR) 
				&& ! Boolean.class.isAssignableFrom(clazz);
	}

	public Preference generate(Object obj, Method method, PreferenceActivity act, INameMapping nameMapper  ) {
		ListPreference pref = new ListPreference(act);

		pref.setDialogTitle(Utils.title(nameMapper.toHumanReadable(method, obj, TYPE.TITLE)));
		String key = nameMapper.toHumanReadable(method, obj, TYPE.KEY);
		String defaultValue = nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE);
		pref.setKey(key);
		pref.setTitle(Utils.title(nameMapper.toHumanReadable(method, obj, TYPE.TITLE)));

		String val;
		pref.getPreferenceManager();
		val = PreferenceManager.getDefaultSharedPreferences(act).getString(key, nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE));
		pref.setSummary(val);
		pref.setDefaultValue(defaultValue);
		pref.setPersistent(true);

		Object currentObj = null;
		try
		{
			Class<?> clazz = method.getReturnType();

			Object[] enums = clazz.getEnumConstants();
			String[] entries = new String[enums.length];
			String[] entryValues = new String[enums.length];
			for (int i = 0; i < entries.length; i++) {
				entries[i] = enums[i].toString();
			}
			pref.setEntries(entries);
			// Texts double as values, so the stored string is the constant's toString text.
			pref.setEntryValues(entries);

			currentObj = method.invoke(obj, new Object[]{});
			if (currentObj != null) {
				// Ordinal equals the position in getEnumConstants, so the index lines up with
				// entries.
				pref.setValueIndex(((Enum)currentObj).ordinal());
			}
			// A getter that returns null still gets the change listener, so a choice reaches it.
			pref.setOnPreferenceChangeListener(new OnLeafPrefernceChangedListener(obj, method, nameMapper, currentObj));
			// This runs after the ordinal selection, so the stored value wins: a getter returning
			// B with "C" stored ends on C.
			pref.setValue(val);

			return pref;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		// Reflection failures from the getter are printed, and no preference is returned.
		return null;
	}
}
