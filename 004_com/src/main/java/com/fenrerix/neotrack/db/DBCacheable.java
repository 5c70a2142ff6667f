/*
 * Marker annotation with no elements, kept at run time so reflection can see it.
 */
package com.fenrerix.neotrack.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DBCacheable {
	;
}
