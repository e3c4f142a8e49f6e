/*
 * MetaAnnotation-tagged marker whose CLASS retention keeps it in class files but out of runtime
 * reflection.
 */
package annotations.marker;

import annotations.meta.MetaAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MetaAnnotation
@Retention(value=RetentionPolicy.CLASS)
public @interface SecondMarker {
}
