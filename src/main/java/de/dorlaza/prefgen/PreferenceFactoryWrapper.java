/*
 * Walks an object's public getters by reflection and turns each into a preference under the given
 * screen, recursing into nested objects and collections. generate filters the getters, sorts them
 * with this class's compare, then handles each by return type: simple values go to a leaf factory
 * that builds one preference, a collection becomes a screen with one sub-screen per element, and
 * any other value becomes a sub-screen filled by a recursive call. The leaf list passed in is
 * shared with the caller and can override the built-in choice. Reflection failures are printed and
 * that getter is skipped.
 */
package de.dorlaza.prefgen;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class PreferenceFactoryWrapper implements Comparator<Method>
{
	private final PreferenceActivity context;
	private INameMapping nameMapping;
	private List<ILeafFactory> leafs = new LinkedList<ILeafFactory>();
	private Map<Class, ILeafFactory> leafMapping = new HashMap<Class, ILeafFactory>();

	public PreferenceFactoryWrapper(PreferenceActivity context, INameMapping nameMapping, List<ILeafFactory> leafs)
	{
		super();
		this.context = context;
		this.nameMapping = nameMapping;
		this.leafs = leafs;
		leafMapping.put(EnumLeaf.class, new EnumLeaf());
		leafMapping.put(BooleanEnumLeaf.class, new BooleanEnumLeaf());
		leafMapping.put(SeekBarIntegerLeaf.class, new SeekBarIntegerLeaf());
		leafMapping.put(TextLeaf.class, new TextLeaf());
		leafMapping.put(ListLeaf.class, new ListLeaf());		

	}

	/**
	 * Getters with an Order annotation come by its value, before those without one, which keep
	 * their order among themselves.
	 */
	@Override
	public int compare(Method lhs, Method rhs) {
		// The default of 1 covers the case where only rhs carries an Order, which places lhs after
		// it.
		int retval = 1;
		
		ObjectAnnotations.Order lAnnotation = lhs.getAnnotation(ObjectAnnotations.Order.class);
		ObjectAnnotations.Order rAnnotation = rhs.getAnnotation(ObjectAnnotations.Order.class);
		
		
		if(lAnnotation != null){
			int lOrder = lAnnotation.value();
			if(rAnnotation != null){
				int rOrder = rAnnotation.value();
				if(lOrder < rOrder)
					retval = -1;
				else if(lOrder == rOrder)
					retval = 0;
				else if(lOrder > rOrder)
					retval = 1;
			} else
				retval = -1;
		} else if(rAnnotation == null)
			retval = 0;
		return retval;
	}

	
	public PreferenceScreen generate(Object superObject, PreferenceScreen root)
	{
		
		if (superObject != null)
		{
			// getMethods returns only public methods, inherited ones included; the filter below
			// keeps those declared by the object's own class, so getClass and superclass getters
			// are dropped.
			List<Method> methodList = Arrays.asList(superObject.getClass().getMethods());
			List<Method> methodListFiltered = new ArrayList<Method>();
			// A getter qualifies when its name is get followed by an uppercase letter and then
			// letters, digits or underscores (getVolume or getMax_2, but not getvolume) and it
			// takes no parameters.
			for(Method method : methodList){
				// filter only "getXxxxx" - methods
				if(method.getName().matches("get[A-Z][a-zA-Z\\_0-9]*") && method.getParameterTypes().length == 0 && method.getDeclaringClass().equals(superObject.getClass())){
					methodListFiltered.add(method);
				}
			}
			Method[] methods = new Method[methodListFiltered.size()];
			methodListFiltered.toArray(methods);
			// Arrays.sort on objects is stable, so ties keep the order getMethods returned, which
			// the JVM does not fix.
			Arrays.sort(methods, this);			
			for (Method method : methods)
			{
				if(!method.getName().matches("get[A-Z][a-zA-Z\\_0-9]*") || method.getParameterTypes().length != 0 ||
						!method.getDeclaringClass().equals(superObject.getClass())){
					continue;
				}
				Class type = method.getReturnType();
				ObjectAnnotations.EntryTexts entryTexts =method.getAnnotation(ObjectAnnotations.EntryTexts.class);
				// Simple values become a single leaf preference; everything else is expanded into
				// a nested screen.
				if(Utils.isElement(type) || type == Boolean.class)
				{
					ILeafFactory factory = leafMapping.get(type);
					ILeafFactory leaf = null;
					// An EntryTexts annotation forces a list preference whatever the type;
					// otherwise the built-in leaves are tried as Boolean, enum, then integer, and
					// TextLeaf is taken last without using its answer.
					if(entryTexts != null){
						leaf = new ListLeaf();
					}else {
						leaf = new BooleanLeaf();
						if (!leaf.shouldGenerate(type))
						{
							leaf = new EnumLeaf();
							if (!leaf.shouldGenerate(type))
							{
								leaf = new SeekBarIntegerLeaf();
								if (!leaf.shouldGenerate(type))
								{
									leaf = new TextLeaf();
									leaf.shouldGenerate(type);
								}
							}
						}
					}
					// A leaf added to the factory for this type wins over the built-in choice.
					for (ILeafFactory leaf2 : leafs)
					{
						if (leaf2.shouldGenerate(type))
						{
							leaf = leaf2;
							break;
						}
					}
					if (leaf != null)
					{
						// The leaf gets the owning object and the getter, so it can call the
						// getter for the current value.
						Preference generate = leaf.generate(superObject, method, context, nameMapping);
						root.addPreference(generate);
						
					} else
					{
						System.err.println("No mapping found for type " + type);
					}
				} else
				{
					if(Utils.isCollection(type)){
						try {
							// A null argument array calls the zero-parameter getter; reflection
							// failures land in the catch blocks below and the whole collection is
							// skipped.
							Collection col = (Collection)method.invoke(superObject, null);
							// A null collection is logged and produces no screen, as a null object does.
							if(col == null){
								System.err.println("Null Value Object in " + method.getName());
								continue;
							}
							PreferenceScreen submenue = context.getPreferenceManager().createPreferenceScreen(context);
							submenue.setKey(nameMapping.toHumanReadable(method, superObject, INameMapping.TYPE.KEY));
							submenue.setTitle(Utils.title(nameMapping.toHumanReadable(method, superObject, INameMapping.TYPE.TITLE)));
							submenue.setSummary(nameMapping.toHumanReadable(method, superObject, INameMapping.TYPE.DESCRIPTION));
							Iterator it = col.iterator();
							
							int count = 0;
							while(it.hasNext()){
								Object object = it.next();
								
								
								PreferenceScreen subsubmenue = context.getPreferenceManager().createPreferenceScreen(context);
								// The element index is appended so elements with an equal mapped
								// key still get distinct keys: a mapped key servers gives
								// servers0, servers1 and servers2 for three elements.
								subsubmenue.setKey(nameMapping.toHumanReadable(method, object, INameMapping.TYPE.KEY) + count);
								subsubmenue.setTitle(nameMapping.toHumanReadable(method, object, INameMapping.TYPE.NAME_BY_ANNOTATION));
								
								subsubmenue.setSummary(nameMapping.toHumanReadable(method, object, INameMapping.TYPE.DESCRIPTION));
								
								// Recurses into the element with the sub-screen as root, so the
								// element's own getters fill that screen.
								subsubmenue = generate(object, subsubmenue);
								
								subsubmenue.setDefaultValue("" + method.getDefaultValue());		
								
								submenue.addPreference(subsubmenue);
								count++;
								
							}
							
							submenue.setDefaultValue(method.getDefaultValue());
							
							submenue.setDefaultValue("" + method.getDefaultValue());		
							
							root.addPreference(submenue);

							
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}						
					}else{				
						PreferenceScreen submenue = context.getPreferenceManager().createPreferenceScreen(context);
						submenue.setKey(nameMapping.toHumanReadable(method, superObject, INameMapping.TYPE.KEY));
						submenue.setTitle(Utils.title(nameMapping.toHumanReadable(method, superObject, INameMapping.TYPE.TITLE)));
						submenue.setSummary(nameMapping.toHumanReadable(method, superObject, INameMapping.TYPE.DESCRIPTION));
						try
						{
							// A nested non-collection value is expanded only when the getter
							// returns non-null; otherwise nothing is added for it.
							Object obj = method.invoke(superObject, null);
							if(obj != null){
								submenue = generate(obj, submenue);
								submenue.setDefaultValue("" + method.getDefaultValue());
								root.addPreference(submenue);
							}else{
								System.err.println("Null Value Object in " + method.getName());
							}
							
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} catch (IllegalAccessException e)
						{
							e.printStackTrace();
						} catch (InvocationTargetException e)
						{
							e.printStackTrace();
						}
					}
				}

			}
		} else
		{
			// A null object yields a null screen rather than the unchanged root, so a recursive
			// caller gets null back.
			root = null;
		}
			
		return root;
	}
}
