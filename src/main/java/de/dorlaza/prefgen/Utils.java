package de.dorlaza.prefgen;

import android.text.TextUtils;

import com.evvovex.android.hud.MyApplication;

import de.quavarel.utils.StringUtils;
import de.quavarel.xtoo.DefaultMapper;

/**
 * The type and name rules of the generator, shared with xtoo's DefaultMapper and StringUtils.
 */
class Utils {

	/**
	 * One shared mapper, so the generator's element and collection rules are the same as xtoo's.
	 */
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
	 * A mapped title in digits is a string resource id, as the Title annotation gives it; any
	 * other title, such as the readable name of a getter without one, is shown as it is.
	 */
	static String title(String title) {
		// Needs MyApplication.mContext set. A digits-only title is parsed as an int resource id.
		return TextUtils.isDigitsOnly(title) ? MyApplication.mContext.getString(Integer.parseInt(title)) : title;
	}

	/**
	 * "SpeedUnit" gives "Speed Unit".
	 */
	static String splitCamalCase(String name) {
		// Both flags true keep every word's case as written, joined by single spaces.
		return StringUtils.splitCamalCase(name, " ", true, true);
	}
}
