/*
 * Marker with no members for parameters, methods and fields; no @Retention is given, so CLASS
 * retention applies.
 */
package annotation.member;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import meta.MetaAnnotation;

@MetaAnnotation
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface ProvidedMemberMarker {
}
