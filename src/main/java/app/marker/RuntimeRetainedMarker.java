/*
 * Defines a marker annotation with no members that stays available at runtime for reflective
 * lookup.
 */
package app.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * Without RUNTIME retention, reflection could not see the marker on annotated elements.
 */
@Retention(RetentionPolicy.RUNTIME)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
public @interface RuntimeRetainedMarker {}
