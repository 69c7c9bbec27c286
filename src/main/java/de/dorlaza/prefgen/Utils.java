package de.dorlaza.prefgen;

import de.quavarel.utils.StringUtils;
import de.quavarel.xtoo.DefaultMapper;

/**
 * The type and name rules of the generator, shared with xtoo's DefaultMapper and StringUtils.
 */
class Utils {

	private static final DefaultMapper MAPPER = new DefaultMapper();

	static boolean isElement(Class type) {
		return MAPPER.isElement(type);
	}

	static boolean isCollection(Class type) {
		return MAPPER.isCollection(type);
	}

	static String stripPrefix(String methodName) {
		return StringUtils.stripPrefix(methodName);
	}

	/**
	 * "SpeedUnit" gives "Speed Unit".
	 */
	static String splitCamalCase(String name) {
		return StringUtils.splitCamalCase(name, " ", true, true);
	}
}
