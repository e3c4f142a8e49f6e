/*
 * Marker annotation carrying MetaAnnotation, recorded in class files but not visible to runtime
 * reflection.
 */
package annotations.marker;

import annotations.meta.MetaAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MetaAnnotation
@Retention(value=RetentionPolicy.CLASS)
public @interface FifthMarker {
}
