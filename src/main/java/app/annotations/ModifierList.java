package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds a set of {@link Modifier modifiers} for the annotation type it is applied to.
 *
 * @see ModifierConstraint
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ModifierList {

    /**
     * The held modifiers, empty by default. Class retention keeps this annotation out of runtime
     * reflection.
     */
    Modifier[] modifier() default {};

}
