package org.lansaza.lib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an option as experimental; read through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Experimental {
}
