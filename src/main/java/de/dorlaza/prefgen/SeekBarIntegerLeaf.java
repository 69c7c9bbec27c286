/*
 * Builds a SeekBarPreference for getters returning Integer or int. Key, title, description and
 * default come from the name mapping, and the summary shows the int stored under that key, falling
 * back to the default. The getter's current value then becomes the bar's starting value, and a
 * ValueLimitations annotation, if present, sets its bounds.
 */
package de.dorlaza.prefgen;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SeekBarIntegerLeaf implements ILeafFactory
{

	@Override
	public boolean shouldGenerate(Class type)
	{
		return Integer.class.isAssignableFrom(type) || (type.isPrimitive()
				&& type.getName().equals("int"));
	}

	@Override
	public Preference generate(Object superObject, Method callingMethod, PreferenceActivity context, INameMapping nameMapping) {
		SeekBarPreference seekbar = new SeekBarPreference(context);
		seekbar.setKey(nameMapping.toHumanReadable(callingMethod, superObject, INameMapping.TYPE.KEY));
		
		seekbar.setTitle(Utils.title(nameMapping.toHumanReadable(callingMethod, superObject, INameMapping.TYPE.TITLE)));
		
		seekbar.getPreferenceManager();
		// The default-value text must parse as an int, or Integer.parseInt throws
		// NumberFormatException; with 30 stored and a default of 50 the summary shows 30.
		int val = PreferenceManager.getDefaultSharedPreferences(context).getInt(seekbar.getKey(), Integer.parseInt(nameMapping.toHumanReadable(callingMethod, superObject, INameMapping.TYPE.DEFAULT_VALUE)));
		seekbar.setSummary("" + val);
		
		seekbar.setDefaultValue(Integer.parseInt(nameMapping.toHumanReadable(callingMethod, superObject, INameMapping.TYPE.DEFAULT_VALUE)));
		
		seekbar.setPersistent(true);
		

		// The listener starts from the stored value; the seek bar itself is built later, with the view.
		seekbar.setOnPreferenceChangeListener(new OnLeafPrefernceChangedListener(superObject, callingMethod, nameMapping, val));
		seekbar.setDescription(nameMapping.toHumanReadable(callingMethod, superObject, INameMapping.TYPE.DESCRIPTION));
		
		Annotation[] declaredAnnotations = callingMethod.getDeclaredAnnotations();
		for (Annotation annotation : declaredAnnotations)
		{
			System.out.println(annotation);
		}

		try
		{
			// invoke boxes a primitive int return, so the cast covers int getters too; a null
			// result leaves the bar at its field bounds of 0 to 100.
			Integer obj = (Integer) callingMethod.invoke(superObject, null);
			if (obj != null){
				seekbar.setOldValue(obj);
				ObjectAnnotations.ValueLimitations annotation = callingMethod.getAnnotation(ObjectAnnotations.ValueLimitations.class);
				if (annotation != null)
				{
					// SeekBarPreference reads maximum when it creates its view and both bounds
					// when clamping, so setting them now, before display, is enough.
					seekbar.setMaximum(annotation.max());
					seekbar.setMinimum(annotation.min());
				}
			}
			return seekbar;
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
		// Reached only after a reflection failure has been printed.
		return null;
	}
}
