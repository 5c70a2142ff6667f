/*
 * Annotation kept at run time whose elements give index settings for a field; any element left out
 * takes the default shown.
 */
package com.fenrerix.neotrack.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DBIndex {
	boolean id() default false;
	int size() default 255;
	int granularity() default 1;
	/**
	 * The empty-string defaults of requires, type and secondary stand for no value.
	 */
	String requires() default "";
	String type() default "";
	boolean unique() default false;
	String secondary() default "";
}
