package de.dorlaza.prefgen;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import de.quavarel.xtoo.DefaultMapper;

import java.lang.reflect.Method;

/**
 * Converter which converts a passed method (getter) into a {@link Preference} element.
 * To get attributes of the method the passed {@link INameMapping} should be used
 *  
 *
 */
public interface ILeafFactory {

	/**
	 * Indicates, when this {@link ILeafFactory} generates a {@link Preference}, 
	 * so that it can correctly map a method into a representation.
	 * The passed clazz denotes the return type of the current method getter. 
	 * 
	 * 
	 * @param clazz
	 * @return true if this {@link ILeafFactory} creates a valid {@link Preference} 
	 * 		for the passed Class
	 */
	public boolean shouldGenerate(Class clazz);

	/**
	 * Generate the {@link Preference} element of the associated method.
	 * 
	 * @param superObject concrete object for which currently the method is retrieving its value
	 * @param method the associated method which should be mainpulatable by the {@link Preference} element 
	 * @param activity The current {@link PreferenceActivity}
	 * @param nameMapper the associated {@link INameMapping}
	 * @return the {@link Preference} element. Should exactly manipulate the method using reflection facilities. 
	 */
	public Preference generate(Object superObject, Method method, PreferenceActivity activity, INameMapping nameMapper );

	/**
	 * The default OnPreferenceChanged handler for the created element. 
	 * Provides sensible defaults which should work with most Preference object.
	 * 
	 *
	 */
	static class OnLeafPrefernceChangedListener implements Preference.OnPreferenceChangeListener {
		private final Object superObject;
		private final Method getter;
		private final INameMapping nameMapper;
		private final String parameterName;
		private String regex;
	
		/**
		 * init this listener with data needed to generate an xtoo set call to
		 * the value under the inspection of the selected preference element.
		 * 
		 * @param obj
		 * @param method
		 * @param nameMapper
		 * @param initObject
		 */
		public OnLeafPrefernceChangedListener(Object obj, Method method, INameMapping nameMapper, Object initObject) {
			this.superObject = obj;
			this.getter = method;
			this.nameMapper = nameMapper;
			// The property name is the getter name without its prefix, for the xtoo set call.
			this.parameterName = Utils.stripPrefix(method.getName());
		}
		
		private DefaultMapper defaultMapper;
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			defaultMapper = new DefaultMapper();
			// Writes the new value onto the object through xtoo by property name.
			defaultMapper.setValue(newValue, superObject, parameterName, "");
			
			preference.setSummary("" + newValue);
			// save the new value in the preference screen for persistence.
			return true;
		}
		
	}
}
