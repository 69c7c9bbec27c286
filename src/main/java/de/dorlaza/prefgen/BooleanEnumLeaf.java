/*
 * Builds a checkbox preference for a getter that returns a two-constant enum, with a non-enum path
 * that treats the getter's value as a Boolean. The checked state starts from the stored shared
 * preference, falling back to whether the DefaultValue text matches TRUE_EXPR. The getter's
 * current value, read through reflection, can then adjust that state. When the box changes, the
 * inner listener turns the boolean back into one of the two constants before the base listener
 * writes it to the object.
 */
package de.dorlaza.prefgen;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import de.dorlaza.prefgen.INameMapping.TYPE;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Leaf to represent {@link Boolean} values or enums with two values which satisfy the TRUE_EXPR regex.
 * This leaf will simply create a {@link CheckBoxPreference}
 *
 */
public class BooleanEnumLeaf implements ILeafFactory {

	private static final String TRUE_EXPR = "(true|yes|ja)";

	public boolean shouldGenerate(Class clazz) {
		// matches() must cover the whole text and is case-sensitive, so {yes, no} is accepted but
		// {Yes, No} is not. For an enum class the Boolean check can never hold, so acceptance
		// needs exactly two constants and a matching first constant.
		return (clazz.isEnum() && clazz.getEnumConstants().length == 2 && (clazz.getEnumConstants()[0].toString().matches(TRUE_EXPR) || Boolean.class.isAssignableFrom(clazz)));
	}
	
	public static boolean shouldBeGenerate(Class clazz) {
		return new BooleanEnumLeaf().shouldGenerate(clazz);
	}
	@SuppressWarnings("unchecked")
	public Preference generate(Object obj, Method method, PreferenceActivity act, INameMapping nameMapper  ) {
		CheckBoxPreference pref = new CheckBoxPreference(act);
		
		String key = nameMapper.toHumanReadable(method, obj, TYPE.KEY);
		nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE);
		pref.getPreferenceManager();
		// The stored boolean under the key wins, and a default text that does not match TRUE_EXPR
		// gives false.
		boolean savedValue = PreferenceManager.getDefaultSharedPreferences(act).getBoolean(key, nameMapper.toHumanReadable(method, obj, TYPE.DEFAULT_VALUE).matches(TRUE_EXPR));
		pref.setKey(key);
		pref.setDefaultValue(savedValue);
		pref.setTitle(Utils.title(nameMapper.toHumanReadable(method, obj, TYPE.TITLE)));
		pref.setPersistent(true);

		Object currentObj = null;
		try
		{
			Class<?> clazz = method.getReturnType();

			// The summary names the constant for the stored state: for {yes, no}, a stored true
			// shows "yes" and a stored false shows "no".
			if (savedValue && (clazz.getEnumConstants()[0] + "").matches(TRUE_EXPR)) {
				pref.setSummary(clazz.getEnumConstants()[0]+"");
			}
			else {
				pref.setSummary(clazz.getEnumConstants()[1] + "");
			}
			
			currentObj = method.invoke(obj, new Object[]{});
			pref.setOnPreferenceChangeListener(new BooleanLeafPreferenceChangeListener(obj, method, nameMapper, pref.isChecked()));
			
			// For an enum, the getter can only switch the box on, either with a matching constant
			// or with the first constant. A non-matching constant keeps the stored value, so {yes,
			// no} with a stored true and a getter returning no stays checked.
			boolean isTrue = savedValue;
			if (currentObj != null) {
				if (clazz.isEnum()) {
					if (currentObj.toString().matches(TRUE_EXPR)) {
						isTrue = true;
					}
					else if (clazz.getEnumConstants()[0].equals(currentObj)) {
						isTrue = true;
					}
				}
				else {
					// A non-enum return type is unboxed as Boolean and replaces the stored value
					// entirely.
					isTrue = (Boolean)currentObj;
				}
			}
			
			pref.setChecked(isTrue);
			
			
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
		// Reflection failures from the getter are printed, and the caller gets no preference.
		return null;
	}

	class BooleanLeafPreferenceChangeListener extends OnLeafPrefernceChangedListener  {
		private final Method method;
		
		public BooleanLeafPreferenceChangeListener(Object obj, Method method, INameMapping nameMapper, Object initObject) {
			super(obj, method, nameMapper, initObject);
			this.method = method;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Class<?> clazz = method.getReturnType();
			if (clazz.isEnum()) {
				Object[] constants = clazz.getEnumConstants();
				boolean trueType = constants[0].toString().matches(TRUE_EXPR);
				// The first constant is chosen when the new value's truthiness agrees with it. For
				// {yes, no}, TRUE gives yes and FALSE gives no; if the first constant were no,
				// TRUE would give the second constant.
				if (trueType == newValue.toString().matches(TRUE_EXPR)) {
					newValue = constants[0];
				}
				else {
					newValue = constants[1];
				}
			}
			return super.onPreferenceChange(preference, newValue);
		}
		
	}
}
