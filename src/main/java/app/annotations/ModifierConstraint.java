package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds a set of modifiers for the annotation type it is applied to.
 *
 * @see ModifierCheck
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ModifierConstraint {

    /**
     * The constrained modifiers, none by default. Class retention keeps this out of runtime
     * reflection.
     */
    Modifier[] modifier() default {};
}
