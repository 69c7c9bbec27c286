/*
 * Defines the mapping contract that the XML reader handlers and ObjToXml share. It covers
 * converting between tags and method names, deciding how a type or path is written, setting or
 * adding parsed values on objects, and registering per-path mappings. Paths are slash-separated
 * tag sequences built by the callers.
 */
package de.quavarel.xtoo;

public abstract class Mapper {

	/**
	 * Selects the prefix toMethod puts on a method name; GET_LIST asks for a getter ending in
	 * "List".
	 */
	public enum TYPE {GET, SET, ADD, NONE, GET_LIST};
	
	public abstract void setValue(Object value, Object superObject, String name, String baseUri);

	public abstract boolean hasMethod(Object superObject, String getter);

	public abstract String toMethod(String tagName, TYPE get, String baseUri);

	public abstract String toTag(String methodName, String baseUri);

	public abstract Class getTypeFromGetter(Object superObject, String qName, String baseUri);

	public abstract boolean isCollection(Class type);

	public abstract boolean isElement(Class type);

	public abstract boolean isValidValue(String value);

	public abstract void addValue(Object value, Object superObject, String currentTag, String lastUri);

	public abstract Class getTypeFromAdder(Object superObject, String qName, String baseUri);

	public abstract void addObjectMapping(String uri, Class type);

	public abstract void addNameMapping(String uri, String oldTag, String newTag);

	public abstract void addTextValueMapping(String uri, String property);

	public abstract void addAttribute(String uri);

	public abstract boolean isAttribute(String uri);

	public abstract boolean isTextValue(String uri);

	public abstract Object valueToString(Object value, String tag, String uri);

}
