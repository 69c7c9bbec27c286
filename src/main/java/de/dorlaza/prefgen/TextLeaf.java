/*
 * Builds an EditTextPreference for String getters. Title, key, default, input type and an optional
 * regex come from the name mapping. The summary shows the value stored under the key, or the
 * default, while the edit text finally receives the getter's current value. When the regex is
 * non-empty, the initial value and every edit are matched against it in full, and a failed match
 * shows an error on the edit field.
 */
package de.dorlaza.prefgen;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLeaf implements ILeafFactory
{

	public TextLeaf()
	{
		super();
	}

	@Override
	public boolean shouldGenerate(Class type)
	{
		return String.class.isAssignableFrom(type);
	}
	

	@Override
	public Preference generate(Object obj, Method method,
			PreferenceActivity context, INameMapping nameMapping)
	{
		String regex = nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.REGEX);
		Log.e(getClass().getName(), regex);
		final EditTextPreference edit = new EditTextPreference(context);
		final String title = nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.TITLE);
		// The mapped input type must be numeric text, or Integer.parseInt throws
		// NumberFormatException before any preference exists.
		int inputType = Integer.parseInt(nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.INPUT_TYPE));

		edit.setDialogTitle(Utils.title(nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.TITLE)));
		edit.setKey(nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.KEY));
		
		edit.setTitle(nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.TITLE));
		edit.setTitle(Utils.title(nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.TITLE)));

		edit.getPreferenceManager();
		String val = PreferenceManager.getDefaultSharedPreferences(context).getString(edit.getKey(), nameMapping.toHumanReadable(method, obj, INameMapping.TYPE.DEFAULT_VALUE));
		edit.setSummary(val);
		edit.getEditText().setSingleLine(false);
		edit.setPersistent(true);
		edit.getEditText().setInputType(inputType);	
		edit.setText(val);
		final Matcher matcher;
		if(!TextUtils.isEmpty(regex)){
			// Pattern.compile throws PatternSyntaxException on a malformed regex, and matches
			// needs the whole text to match, so for [a-z]+ the text abc1 fails.
			Pattern pattern = Pattern.compile(regex);
			matcher = pattern.matcher(val);
			
			if(!matcher.matches()){
				edit.getEditText().setError(title + ": invalid - " + val);
			}
			
			final EditTextPreference preference = edit;
	        
			TextWatcher inputTextWatcher = new TextWatcher()
			{

				@Override
				public void afterTextChanged(Editable s)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// The one matcher is reset onto the new text on every change instead of a new
					// matcher being created.
					matcher.reset(s);
					if(!matcher.matches()){
						preference.getEditText().setError(title + ": invalid - " + s);
					}else{
						preference.getEditText().setError(null);
					}
}
			};

			edit.getEditText().addTextChangedListener(inputTextWatcher);
			
		}
		// At this point getText still holds the stored or default value, which the listener starts
		// from; the getter's value replaces the text only afterwards.
		edit.setOnPreferenceChangeListener(new OnLeafPrefernceChangedListener(obj, method, nameMapping, edit.getText()));
				
		try
		{
			Object val2 = method.invoke(obj, null);
			edit.setText(val2 != null ? val2.toString() : null);
			return edit;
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
