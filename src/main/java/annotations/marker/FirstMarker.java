/*
 * Marker annotation with MetaAnnotation applied, kept in class files but not readable through
 * runtime reflection.
 */
package annotations.marker;

import annotations.meta.MetaAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MetaAnnotation
@Retention(value=RetentionPolicy.CLASS)
public @interface FirstMarker {
}
