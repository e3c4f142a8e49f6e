/*
 * Declares a documented type annotation, visible at runtime, that lists dependency and module
 * classes, plus two nested runtime marker annotations for builder and factory types. Both array
 * members default to empty, so a bare use lists nothing.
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
public @interface ComponentDefinition {
    Class<?>[] dependencies() default {};

    Class<?>[] modules() default {};

    @Documented
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ComponentBuilderMarker {
    }

    @Documented
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ComponentFactoryMarker {
    }
}
