package de.dorlaza.prefgen;

import java.lang.reflect.Method;

/**
 * Denotes the interface for mapping a method into a human readable representation. Currently the interface is
 * very primitve as it simply maps a method name into a human readable representation. This method can be overwritten
 * by providing some annoatation on getter level. 
 * 
 *
 */
public interface INameMapping {
	/**
	 * An enum describing the elements which the current interface provides. The IMappingMapping should 
	 * should be directly usable by the different {@link ILeafFactory} elements by reflectively calling the 
	 * provided method
	 */
	public static enum TYPE {
		TITLE,
		NAME, 
		DESCRIPTION, 
		KEY,
		NAME_BY_ANNOTATION, 
		REGEX, 
		DEFAULT_VALUE, 
		/**
		 * DefaultNameMapper has no case for CLASS_TYPE, so it returns the method name.
		 */
		CLASS_TYPE, 
		INPUT_TYPE,
		ENTRY_TEXTS, 
		ENTRY_VALUES, 
	}
	/**
	 * Converts an internal java method representation into a human readable name.
	 * 
	 * @param method the method
	 * @return a human readable representation
	 */
	public String toHumanReadable(Method method, Object currentObject, TYPE type);
}
