/*
 * Declares a documented, bodiless method annotation retained at runtime, so reflection can find it
 * on methods.
 */
package di.component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProvidesMethodMarker {
}
