/*
 * Element-free marker with MetaAnnotation, kept in compiled classes but not returned by runtime
 * reflection.
 */
package annotations.marker;

import annotations.meta.MetaAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MetaAnnotation
@Retention(value=RetentionPolicy.CLASS)
public @interface ThirdMarker {
}
