package org.lansaza.lib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows an option only on the root module (true) or only below it (false).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRoot {
    boolean value();
}
