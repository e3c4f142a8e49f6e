/*
 * Bodiless marker for parameters, methods and fields, itself tagged @MetaAnnotation; its retention
 * is the default CLASS.
 */
package annotation.member;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import meta.MetaAnnotation;

@MetaAnnotation
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface InjectedMemberMarker {
}
