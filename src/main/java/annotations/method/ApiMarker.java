/*
 * Runtime-visible annotations: ApiMarker goes on types, while the nested MethodOptions and
 * MethodMarker go on methods, and all three can be read back by reflection.
 */
package annotations.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface ApiMarker {

    @Retention(value=RetentionPolicy.RUNTIME)
    @Target(value={ElementType.METHOD})
    public static @interface MethodOptions {
        // Both elements have defaults, so a bare @MethodOptions with no arguments compiles.
        public boolean inline() default false;

        public String name() default "";
    }

    @Retention(value=RetentionPolicy.RUNTIME)
    @Target(value={ElementType.METHOD})
    public static @interface MethodMarker {
    }
}
