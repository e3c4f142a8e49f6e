/*
 * Annotation with no elements, tagged by MetaAnnotation, stored in class files yet hidden from
 * runtime reflection.
 */
package annotations.marker;

import annotations.meta.MetaAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MetaAnnotation
@Retention(value=RetentionPolicy.CLASS)
public @interface FourthMarker {
}
