package org.lansaza.lib.annotation;

import org.lansaza.lib.KEnvType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Limits an option to the environments listed; read through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Env {
    KEnvType[] value();
}
