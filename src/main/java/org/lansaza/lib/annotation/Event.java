package org.lansaza.lib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class posted on an event bus.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Event {
}
