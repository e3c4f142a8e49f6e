/*
 * Member-less marker for parameters, methods and fields, tagged @MetaAnnotation and left at the
 * default CLASS retention.
 */
package annotation.member;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import meta.MetaAnnotation;

@MetaAnnotation
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface QualifiedMemberMarker {
}
