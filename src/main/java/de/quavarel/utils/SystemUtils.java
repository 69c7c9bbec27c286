package de.quavarel.utils;

/**
 * Facts about the runtime the code runs on.
 */
public class SystemUtils {

	/**
	 * True only on an Android runtime (Dalvik or ART); false on a desktop JVM.
	 */
	public static boolean isAndroidProject() {
		// ART also reports "Dalvik" here. The default keeps the call off null where the property
		// is unset.
		return System.getProperty("java.vm.name", "").contains("Dalvik");
	}
}
