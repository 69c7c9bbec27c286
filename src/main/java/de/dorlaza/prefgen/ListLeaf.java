/*
 * Builds a list preference for a getter that returns an array, taking its texts and values from
 * the resource arrays named by the EntryTexts and EntryValues annotations. The stored string, or
 * the DefaultValue text, becomes the summary and the current value. The texts are then sorted
 * alphabetically, and the values are reordered to stay paired with their texts. A change listener
 * seeded with the current value writes choices back to the object.
 */
package de.dorlaza.prefgen;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import de.dorlaza.prefgen.INameMapping.TYPE;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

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
		// Any array return type qualifies, whatever its component type.
		return clazz.isArray();
	}

	@SuppressWarnings("unchecked")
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
		// The value is set before any entries exist, so it is kept even if no entry matches it.
		pref.setValue(val);
		pref.setPersistent(true);

		try
		{

			// These throw NumberFormatException when an annotation is missing or non-numeric. The
			// try block has only a finally clause, so the exception reaches the caller.
			int entryTextId = Integer.parseInt(nameMapper.toHumanReadable(method, obj, TYPE.ENTRY_TEXTS));
			int entryValueId = Integer.parseInt(nameMapper.toHumanReadable(method, obj, TYPE.ENTRY_VALUES));
			pref.setEntries(entryTextId);
			CharSequence[] entries = pref.getEntries(); 
			// The clone keeps the original order, so each text's original index can still be found
			// after sorting.
			List<CharSequence> texts = Arrays.asList(entries.clone());
			// The texts are sorted and each value moves with its text.
			Arrays.sort(entries);
			pref.setEntries(entries);
			
			pref.setEntryValues(entryValueId);
			CharSequence[] values = pref.getEntryValues();
			CharSequence[] entryValues = new CharSequence[entries.length];
			for (int i = 0; i < entries.length; i++) {
				// With texts [Red, Blue] and values [r, b], the sorted texts [Blue, Red] get
				// values [b, r]. Duplicate texts both take the first match's value.
				entryValues[i] = values[texts.indexOf(entries[i])];
			}
			pref.setEntryValues(entryValues);
			
			// The listener is seeded with the stored value, not with the getter's result.
			OnLeafPrefernceChangedListener listener =  new OnLeafPrefernceChangedListener(obj, method, nameMapper, pref.getValue());
			pref.setOnPreferenceChangeListener(listener);

			return pref;
		}
		finally{}
	}
}
