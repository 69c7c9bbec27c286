/*
 * Declares the annotations placed on getter methods of a settings object; each is kept at runtime
 * and allowed only on methods, so the preference builders can read them reflectively through
 * Method.getAnnotation. In the code shown, Order decides where a getter's preference lands among
 * its siblings, ValueLimitations bounds an integer seek bar, and the mere presence of EntryTexts
 * makes the builder use a list preference.
 */
package de.dorlaza.prefgen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ObjectAnnotations {

	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface IsBoolean {
		public boolean value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface EntryValues {
		public int value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface EntryTexts {
		public int value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface InputType {
		public int value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Regex {
		public String value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface ValueDescription {
		public String value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Title {
		public int value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface PrefKey {
		public String value();
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface DefaultValue {
		public String value();
	}
	
	/**
	 * Carries no value; only its presence on a getter can be tested.
	 */
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Dependency {
	}
	
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Order {
		public int value();
	}
	
	/**
	 * Read only when the getter returns a non-null value; min and max become the seek bar's
	 * bounds.
	 */
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface ValueLimitations {
		public int min();
		public int max();
	}
}
