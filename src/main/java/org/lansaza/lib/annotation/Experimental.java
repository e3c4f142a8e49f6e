package org.lansaza.lib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows an option only when experimental features are enabled.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Experimental {
}
