package de.quavarel.utils;

/**
 * Turns method names into words and back.
 */
public class StringUtils {

	/**
	 * Drops a leading get, set, add or is: "getDhcpUsers" gives "DhcpUsers".
	 */
	public static String stripPrefix(String methodName) {
		// The lookahead needs an upper-case letter after the prefix, so "issue" and "getter" stay
		// whole. Only the first match is removed.
		return methodName.replaceFirst("^(get|set|add|is)(?=[A-Z])", "");
	}

	/**
	 * Splits a camel-case name into its words, joined by separator. Each word keeps its case where
	 * asked, else is lower-cased: ("DhcpUsers", "-", false, false) gives "dhcp-users" and
	 * ("SpeedUnit", " ", true, true) gives "Speed Unit".
	 */
	public static String splitCamalCase(String name, String separator, boolean keepFirstCase, boolean keepOtherCase) {
		// Splits only where a lower-case letter or a digit meets an upper-case one, so runs of
		// capitals stay together: "URLPath" stays one word and "Gps2Fix" gives "Gps2", "Fix".
		String[] words = name.split("(?<=[a-z0-9])(?=[A-Z])");
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			if (i > 0) {
				result.append(separator);
			}
			boolean keep = (i == 0) ? keepFirstCase : keepOtherCase;
			result.append(keep ? words[i] : words[i].toLowerCase());
		}
		return result.toString();
	}
}
