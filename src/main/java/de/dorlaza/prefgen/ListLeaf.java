package de.dorlaza.prefgen;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.evvovex.android.hud.MyApplication;

import de.dorlaza.prefgen.INameMapping.TYPE;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Leaf to represent lists.
 * The leaf will simply create a {@link ListPreference} representation of the list values.
 * Entries and entry values are loaded from resource arrays and sorted.
 * 
 *
 */
public class ListLeaf implements ILeafFactory {

	private static final String TRUE_EXPR = "(true|yes|ja)";

	public boolean shouldGenerate(Class clazz) {
		// Any array return type is handled here, whatever its element type.
		return clazz.isArray();
	}

	@SuppressWarnings("unchecked")
	public Preference generate(Object obj, Method method, PreferenceActivity act, INameMapping nameMapper  ) {
		ListPreference pref = new ListPreference(act);

		pref.setDialogTitle(MyApplication.mContext.getString(Integer.parseInt(nameMapper.toHumanReadable(method, obj, TYPE.TITLE))));
		String key = nameMapper.toHumanReadable(method, obj, TYPE.KEY);
		String defaultValue = nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE);
		pref.setKey(key);
		pref.setTitle(MyApplication.mContext.getString(Integer.parseInt(nameMapper.toHumanReadable(method, obj, TYPE.TITLE))));

		String val;
		pref.getPreferenceManager();
		val = PreferenceManager.getDefaultSharedPreferences(act).getString(key, nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE));
		pref.setSummary(val);
		pref.setDefaultValue(defaultValue);
		pref.setValue(val);
		pref.setPersistent(true);

		try
		{

			// ENTRY_TEXTS and ENTRY_VALUES must be numeric array resource ids; an empty annotation
			// value makes parseInt throw.
			int entryTextId = Integer.parseInt(nameMapper.toHumanReadable(method, obj, TYPE.ENTRY_TEXTS));
			int entryValueId = Integer.parseInt(nameMapper.toHumanReadable(method, obj, TYPE.ENTRY_VALUES));
			pref.setEntries(entryTextId);
			CharSequence[] entries = pref.getEntries(); 
			// Texts and values are sorted separately, so the pairs line up only if both sort into
			// the same order.
			Arrays.sort(entries);
			pref.setEntries(entries);
			
			pref.setEntryValues(entryValueId);
			CharSequence[] entryValues = pref.getEntryValues(); 
			Arrays.sort(entryValues);
			pref.setEntryValues(entryValues);
			
			OnLeafPrefernceChangedListener listener =  new OnLeafPrefernceChangedListener(obj, method, nameMapper, pref.getValue());
			pref.setOnPreferenceChangeListener(listener);

			return pref;
		}
		finally{}
	}
}
