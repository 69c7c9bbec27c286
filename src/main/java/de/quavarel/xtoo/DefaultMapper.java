/*
 * Maps between XML tags and bean methods by naming convention, with per-path overrides registered
 * through the add methods. A path is the parent path plus "/" plus the tag. When reading, toMethod
 * turns a tag such as "ip-address" into getIpAddress, setIpAddress or addIpAddress, and setValue,
 * addValue and the getType methods find those methods by reflection and convert text to their
 * parameter types. When writing, toTag, isAttribute, isTextValue and valueToString turn getters
 * and values back into tags and text. Reflection and conversion failures in setValue, addValue and
 * getTypeFromGetter are printed rather than thrown.
 */
package de.quavarel.xtoo;

import de.quavarel.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DefaultMapper extends Mapper {

	/**
	 * Wir gehen erstmal davon aus, dass dieses Property den Text der
	 * Tags als Inhalt hat.
	 */
	private static final String DEFAULT_VALUE_PROPERTY = "value";
	/**
	 * Maps a tag's full path to an explicit class, checked before any getter or adder lookup.
	 */
	private Map<String, Class> objectMappings;
	/**
	 * Keyed by path plus "/" plus the old tag, with the name used to build method names as the
	 * value; toMethod also tries the bare tag as a key.
	 */
	private Map<String, String> nameMappings;
	/**
	 * Full path of a tag whose content goes to the named property instead of "value".
	 */
	private Map<String, String> textValueMappings;
	/**
	 * Full paths that isAttribute reports as XML attributes.
	 */
	private List<String> attributes;
	/**
	 * Inverse of nameMappings, keyed by path plus "/" plus the new name, so that toTag can restore
	 * the XML tag.
	 */
	private Map<String, String> reverseNameMappings;
	/**
	 * Full paths whose value ObjToXml writes as the element's own text.
	 */
	private List<String> textValues;

	public DefaultMapper() {
		objectMappings = new HashMap<String, Class>();
		nameMappings = new HashMap<String, String>();
		textValueMappings = new HashMap<String, String>();
		attributes = new LinkedList<String>();
		reverseNameMappings = new HashMap<String, String>();
		textValues = new LinkedList<String>();
	}
	
	/**
	 * If superObject has no getter for tag, the tag's text is its content, so the value goes to
	 * the property registered for baseUri/tag, or else to "value". Both the getter and a setter
	 * taking the getter's return type must exist, or NoSuchMethodException is printed.
	 */
	@Override
	public void setValue(Object value, Object superObject, String tag,
			String baseUri) {
		String setter = null, getter = null;
		getter = toMethod(tag, TYPE.GET, baseUri);
		// Das ist fuer Werte, die den Inhalt vom Tag als Wert haben.
		// Das kann anders gemappt sein (value=text). Das Mapping muss
		// frei von Tag sein.
		if(!hasMethod(superObject, getter)) {
			String map = textValueMappings.get(baseUri + "/" + tag);
			if(map != null && map.length() > 0) {
				tag = map;
			} else {
				tag = DEFAULT_VALUE_PROPERTY;
			}
		}
		setter = toMethod(tag, TYPE.SET, baseUri);
		getter = toMethod(tag, TYPE.GET, baseUri);
		try {
			Method currentGetterMethod = superObject.getClass().getMethod(getter, (Class[])null);
			Method currentSetterMethod = superObject.getClass().getMethod(setter, new Class[] {currentGetterMethod.getReturnType()});
			Class type = currentGetterMethod.getReturnType();
			if(type != null && superObject != null && currentSetterMethod != null) {
				// Conversion order: a value the type takes as it is, then String, then int, then enum.
				// Any other target type is left unset without an error.
				if(type.isAssignableFrom(value.getClass())) {
					currentSetterMethod.invoke(superObject, value);
				} else if(String.class.isAssignableFrom(type)){
					currentSetterMethod.invoke(superObject, value.toString());
				} else if(type.isPrimitive() && type.toString().equals("int")) {
					// Non-numeric text throws NumberFormatException, an IllegalArgumentException,
					// which is caught and printed.
					Integer integer = new Integer(value.toString());
					currentSetterMethod.invoke(superObject, integer);
				} else if(Enum.class.isAssignableFrom(type)) {
					String strValue = value.toString();
					// Text that already contains "__" is left unchanged.
					if(value.toString().contains("_") && !value.toString().contains("__")) {
						// static_ip -> static__ip because _ is not allowed in enums.
						String[] values = strValue.split("_");
						strValue = values[0];
						for(int i = 1;i<values.length;i++) {
							strValue += "__" + values[i];
						}
					}
					// Hyphens become underscores, so "dhcp-server" becomes "dhcp_server". Only
					// when there is no hyphen is the exact text "static" turned into "STATIC".
					if(strValue.contains("-")) {
						strValue = strValue.replace("-", "_");
					} else if (value.equals(("static"))) {
						strValue = "STATIC";
					}
					// Enum.valueOf needs the exact constant name; a mismatch throws
					// IllegalArgumentException, which is caught below.
					Enum enumValue = Enum.valueOf(type, strValue);
					currentSetterMethod.invoke(superObject, enumValue);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by name alone among public methods, inherited ones included, whatever their
	 * parameters.
	 */
	@Override
	public boolean hasMethod(Object superObject, String getter) {
		boolean found = false;
		for(Method m : superObject.getClass().getMethods()) {
			if(m.getName().equals(getter)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * A mapping for the full path wins over one for the bare tag. The hyphen-separated parts are
	 * then joined, each later part capitalized, and the prefix is added; for example "ip-address"
	 * with GET gives "getIpAddress".
	 */
	@Override
	public String toMethod(String tagName, TYPE type, String baseUri) {
		String uri = baseUri + "/" + tagName;
		if(nameMappings.containsKey(uri)) {
			tagName = nameMappings.get(uri);
		} else if(nameMappings.containsKey(tagName)) {
			tagName = nameMappings.get(tagName);
		}
		String[] split = tagName.split("-");
		String baseName = split[0];
		for(int i = 1;i<split.length;i++) {
			String s = split[i];
			baseName += toCamelCase(split[i]);
		}
		switch (type) {
		case GET:
			baseName = "get" + toCamelCase(baseName);
			break;
		case SET:
			baseName = "set" + toCamelCase(baseName);
			break;
		case ADD:
			baseName = "add" + toCamelCase(baseName);
			break;
		case GET_LIST:
			// Aus getScopeList wird getScopess. Damit wirds komisch.
			// Deswegen muss ein s entfernt werden
			// Und aus ...xy ... entries wird dann nur noch ... entry
			String camel = "get" + toCamelCase(baseName);
			// Drops the last character, so "users" gives "getUsers", then "getUser", then
			// "getUserList", and "entries" ends as "getEntryList".
			CharSequence withoutLast = camel.subSequence(0, camel.length() - 1);
			String name = withoutLast.toString();
			if(name.endsWith("ie")) {
				name = name.replaceFirst("ie$", "y");
			}
			name = name + "List";
			baseName = name;
			break;
		}
		return baseName;
	}

	/**
	 * Uppercases only the first character; an empty string throws StringIndexOutOfBoundsException,
	 * so every hyphen-separated part must be non-empty.
	 */
	private String toCamelCase(String string) {
		String firstLetter = string.substring(0, 1);
		String remainder = string.substring(1);
		return firstLetter.toUpperCase() + remainder;
	}

	/**
	 * Derives a tag from the method name through StringUtils, then returns the original tag
	 * instead when reverseNameMappings holds baseUri plus "/" plus the derived tag.
	 */
	@Override
	public String toTag(String methodName, String baseUri) {
		String splitCamalCase = StringUtils.splitCamalCase(StringUtils.stripPrefix(methodName), "-", false, false);
		String oldName = reverseNameMappings.get(baseUri + "/" + splitCamalCase);
		if(oldName != null) {
			splitCamalCase = oldName;
		}
		return splitCamalCase;
	}

	/**
	 * Determines the type of a tag from the object mappings or from the
	 * return type of the matching getter of the super object.
	 */
	@Override
	public Class getTypeFromGetter(Object superObject, String qName, String baseUri) {

		if(objectMappings.containsKey(baseUri + "/" + qName)) {
			return objectMappings.get(baseUri + "/" + qName);
		}

		try {
			String getter;
			// A tag ending in a single "s", or in "list", may belong to getXs or getXList. The
			// class's methods are searched for either, the first match in method order wins, and
			// finding neither returns null.
			if((qName.endsWith("s") && !qName.endsWith("ss")) || (qName.endsWith("list"))) {
				/*
				 * Man haette gerne gehabt, dass getDhcpUsersList abgefangen wird. Aber
				 * das Problem ist, dass getter oft mit s enden: die Klasse names.
				 * Deswegen ist 'getNameKabalrist' oft wohl doch nicht in der Klasse,
				 * aber 'getNames' oder 'getNamesList'!
				 * Also muss die Klasse geprueft werden!
				 */
				Method[] methods = superObject.getClass().getMethods();
				String getXs =  toMethod(qName, TYPE.GET, baseUri);
				String getXList = toMethod(qName, TYPE.GET_LIST, baseUri);
				getter = "";
				for(Method m : methods) {
					if(m.getName().equals(getXs)) {
						getter = getXs;
						break;
					} else if(m.getName().equals(getXList)) {
						getter = getXList;
						break;
					}
				}
				if(getter.length() == 0) {
					// Was soll man auch sonst tun.
                    return null;
				}
			} else {
				getter = toMethod(qName, TYPE.GET, baseUri);
			}
			// Requires a public no-argument getter; if there is none, NoSuchMethodException is
			// printed and null is returned.
			Method getterMethod = superObject.getClass().getMethod(getter, (Class[])null);
			return getterMethod.getReturnType();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isCollection(Class type) {
		// Class.toString gives "class ..." or "interface ...", so any type whose name contains
		// "Collection" counts too, besides real Collection subtypes.
		return type.toString().contains("Collection") || Collection.class.isAssignableFrom(type);
	}
	
	@Override
	public boolean isElement(Class type) {
		// These types are written as text by ObjToXml; boxed types other than Integer, such as
		// Long, fall through to the nested-object case.
		return 	String.class.isAssignableFrom(type) ||
				Integer.class.isAssignableFrom(type) ||
				type.isEnum() ||
				type.isPrimitive();
	}

	@Override
	public boolean isValidValue(String value) {
		// Accepts only non-empty text made of letters, digits, hyphen, underscore and dot, so
		// whitespace between tags and text with spaces are rejected.
		return value.matches("[A-Za-z0-9-_\\.]+");
	}

	/**
	 * Looks for a public one-argument adder named from the tag, taking the last match if there are
	 * several, and converts value much as setValue does; with no adder, the value is dropped
	 * without a message.
	 */
	@Override
	public void addValue(Object value, Object superObject, String tag, String baseUri) {
		String adder = toMethod(tag, TYPE.ADD, baseUri);
		try {
			Method adderMethod = null;
			for(Method m : superObject.getClass().getMethods()) {
				if(m.getName().equals(adder) && m.getParameterTypes().length == 1) {
					adderMethod = m;
				}
			}
			assert adderMethod == null || adderMethod.getParameterTypes().length == 1;
			if(adderMethod != null) {
				Class type = adderMethod.getParameterTypes()[0];
				if(type != null && superObject != null && adderMethod != null) {
					if(type.isAssignableFrom(value.getClass())) {
						adderMethod.invoke(superObject, value);
					} else if(String.class.isAssignableFrom(type)){
						adderMethod.invoke(superObject, value.toString());
					} else if(type.isPrimitive() && type.toString().equals("int")) {
						Integer integer = new Integer(value.toString());
						adderMethod.invoke(superObject, integer);
					} else if(Enum.class.isAssignableFrom(type)) {
						String strValue = value.toString();
						if(value.toString().contains("_")) {
							// static_ip -> static__ip because _ is not allowed in enums.
							String[] values = strValue.split("_");
							strValue = values[0];
							for(int i = 1;i<values.length;i++) {
								strValue += "__" + values[i];
							}
						}
						if(strValue.contains("-")) {
							strValue = strValue.replace("-", "_");
						} else if (value.equals(("static"))) {
							strValue = "STATIC";
						}
						Enum enumValue = Enum.valueOf(type, strValue);
						adderMethod.invoke(superObject, enumValue);
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the element type of a collection entry: an explicit object mapping for the path, else
	 * the parameter type of the one-argument adder, else null.
	 */
	@Override
	public Class getTypeFromAdder(Object superObject, String qName, String baseUri) {
		if(objectMappings.containsKey(baseUri + "/" + qName)) {
			return objectMappings.get(baseUri + "/" + qName);
		} else {
			String adder = toMethod(qName, TYPE.ADD, baseUri);
			Method adderMethod = null;
			for(Method m : superObject.getClass().getMethods()) {
				if(m.getName().equals(adder) && m.getParameterTypes().length == 1) {
					adderMethod = m;
				}
			}
			assert adderMethod == null || adderMethod.getParameterTypes().length == 1;
			return adderMethod != null ? adderMethod.getParameterTypes()[0] : null;
		}
	}

	@Override
	public void addObjectMapping(String uri, Class type) {
		objectMappings.put(uri, type);
	}

	/**
	 * Stores both directions: for uri "/a", old "x" and new "y", it stores "/a/x" to "y" for
	 * reading and "/a/y" to "x" for writing.
	 */
	@Override
	public void addNameMapping(String uri, String oldTag, String newTag) {
		nameMappings.put(uri + "/" + oldTag, newTag);
		reverseNameMappings.put(uri + "/" + newTag, oldTag);
	}

	/**
	 * uri is the tag's full path; the textValues entry adds the tag derived from property,
	 * matching the uri plus "/" plus tag check in ObjToXml.
	 */
	@Override
	public void addTextValueMapping(String uri, String property) {
		textValueMappings.put(uri, property);
		textValues.add(uri + "/" + toTag(property, uri));
	}

	@Override
	public void addAttribute(String uri) {
		attributes.add(uri);
	}

	@Override
	public boolean isAttribute(String uri) {
		// A linear search over the list, so a duplicate registration changes nothing.
		return attributes.contains(uri);
	}
	
	@Override
	public boolean isTextValue(String uri) {
		return textValues.contains(uri);
	}

	@Override
	public String valueToString(Object value, String tag, String uri) {
		// Reverses the enum name conversion: "__" becomes "_" and any other "_" becomes "-".
		// "STATIC" is lowercased only when neither applies.
		String result;
		if(value == null) {
			result = null;
		} else if (value instanceof String) {
			result = value.toString();
		} else if (value.getClass().isEnum()) {
			result = value.toString();
			// Only the text between "__" separators has "_" turned into "-", so "A_B__C" splits
			// into "A_B" and "C" and becomes "A-B_C".
			if(result.contains("__")) {
				String[] values = result.split("__");
				result = values[0].replace("_", "-");
				for(int i = 1;i<values.length;i++) {
					result += "_" + values[i].replace("_", "-");
				}
			} else if(result.contains("_")) {
				result = result.replace("_", "-");
			} else if (result.equals("STATIC")) {
				result = "static";
			}
		} else {
			result = value.toString();
		}
		return result;
	}
}
