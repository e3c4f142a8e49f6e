/*
 * Declares a documented type annotation, visible at runtime, that lists included classes and
 * subcomponent classes; both arrays default to empty when omitted.
 */
package di.component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentModuleDefinition {
    Class<?>[] includes() default {};

    Class<?>[] subcomponents() default {};
}
