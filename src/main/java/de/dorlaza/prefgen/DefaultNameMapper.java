/*
 * Answers each TYPE query about a getter from its annotation, falling back to a value derived from
 * the method or object when the annotation is absent. The leaf factories call it for keys, titles,
 * defaults and resource ids. Numeric annotation values therefore come back as decimal strings that
 * the leaves parse again. DESCRIPTION and NAME_BY_ANNOTATION invoke methods on obj reflectively,
 * and reflection failures there are printed rather than thrown.
 */
package de.dorlaza.prefgen;

import android.view.inputmethod.EditorInfo;

import de.dorlaza.prefgen.ObjectAnnotations.DefaultValue;
import de.dorlaza.prefgen.ObjectAnnotations.EntryTexts;
import de.dorlaza.prefgen.ObjectAnnotations.EntryValues;
import de.dorlaza.prefgen.ObjectAnnotations.InputType;
import de.dorlaza.prefgen.ObjectAnnotations.PrefKey;
import de.dorlaza.prefgen.ObjectAnnotations.Regex;
import de.dorlaza.prefgen.ObjectAnnotations.Title;
import de.dorlaza.prefgen.ObjectAnnotations.ValueDescription;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultNameMapper implements INameMapping {

	@Override
	public String toHumanReadable(Method method, Object obj, TYPE type)
	{
		switch (type)
		{
			case NAME:
				// Built from the method name by Utils.stripPrefix, then Utils.splitCamalCase.
				return Utils.splitCamalCase(Utils.stripPrefix(method.getName()));
			case TITLE:
				Title title = method.getAnnotation(Title.class);
				// A Title value becomes a decimal string, which the leaves read as a resource id;
				// without one the leaves show the readable name.
				return (title != null) ? "" + title.value() : Utils.splitCamalCase(Utils.stripPrefix(method.getName()));
			case KEY:
				PrefKey prefKey = method.getAnnotation(PrefKey.class);
				// Without PrefKey, getVolume declared in a.b.Settings gets key
				// "a.b.Settings.getVolume", so overloads with the same name share one key.
				return (prefKey != null) ? prefKey.value() : method.getDeclaringClass().getName() + "." + method.getName();
			case INPUT_TYPE:
				InputType inputType = method.getAnnotation(InputType.class);
				// The fallback is EditorInfo.TYPE_CLASS_TEXT as a decimal string.
				return (inputType != null) ? inputType.value() + "" : "" + EditorInfo.TYPE_CLASS_TEXT;
			case DESCRIPTION:
				ValueDescription desc = method.getAnnotation(ValueDescription.class);
				if (desc != null)
					return desc.value();
				else {
					// Without an annotation, the getter is called with no arguments. Null becomes
					// "not set", and a reflection failure returns the buffer with nothing
					// appended.
					StringBuffer descriptionBuf = new StringBuffer();
					Object currentValue;
					try
					{
						currentValue = method.invoke(obj, new Object[]{});
						descriptionBuf.append(currentValue != null ? currentValue.toString() : "not set");
						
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

					
					return descriptionBuf.toString();
				}
			case REGEX:
				Regex regex = method.getAnnotation(Regex.class);
				return (regex != null) ? regex.value() : "";
			case DEFAULT_VALUE:
				DefaultValue defaultValueAnnotation = method.getAnnotation(DefaultValue.class);
				return (defaultValueAnnotation != null) ? defaultValueAnnotation.value() : "";
			case NAME_BY_ANNOTATION:
				// This scans every public method of obj's class rather than the given method. If
				// several carry DefaultValue, the last one seen wins, and getMethods has no fixed
				// order.
				Method defaultValueMethod = null;
				for (Method m : obj.getClass().getMethods()) {
					if (m.isAnnotationPresent(DefaultValue.class)) {
						defaultValueMethod = m;
					}
				}			
				Object def = null;
				// The annotated method is only invoked when it takes no parameters. Otherwise, or
				// when the call yields null, the result falls back to the NAME of the given
				// method.
				if (defaultValueMethod != null && defaultValueMethod.getParameterTypes().length == 0) {
					try
					{
						def = defaultValueMethod.invoke(obj, new Object[]{});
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
				}
				
				return (def != null) ? def.toString() : toHumanReadable(method, obj, TYPE.NAME);
			case ENTRY_TEXTS:
				EntryTexts entryTexts = method.getAnnotation(EntryTexts.class);
				// ListLeaf reads this and ENTRY_VALUES as array resource ids with
				// Integer.parseInt, so an unannotated list getter makes that parse throw there.
				return (entryTexts != null) ? entryTexts.value() + "" : "";
			case ENTRY_VALUES:
				EntryValues entryValues = method.getAnnotation(EntryValues.class);
				return (entryValues != null) ? entryValues.value() + "" : "";
			default:
				// Reached for CLASS_TYPE, which returns the raw method name.
				return method.getName();
		}
	}
}
