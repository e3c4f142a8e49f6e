/*
 * Marker tagged with MetaAnnotation that may be placed only on methods and types, and is kept in
 * class files but not visible to runtime reflection.
 */
package annotations.marker;

import annotations.meta.MetaAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MetaAnnotation
@Retention(value=RetentionPolicy.CLASS)
@Target(value={ElementType.METHOD, ElementType.TYPE})
public @interface SixthMarker {
}
