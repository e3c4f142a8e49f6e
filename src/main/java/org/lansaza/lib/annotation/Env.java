package org.lansaza.lib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.lansaza.lib.KEnvType;

/**
 * Limits an option to the listed environment types; read through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Env {
    KEnvType[] value();
}
