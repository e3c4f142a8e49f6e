package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the builder and component of the annotated type
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface BuilderComponents {

    /**
     * CLASS retention keeps these values in the bytecode but hides them from runtime reflection.
     */
    String component() default "";
    String builder() default "";

}
