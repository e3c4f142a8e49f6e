package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Gives a replacement for a method or constructor.
 */
@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ReplacementTemplate {

    /**
     * The replacement code.
     *
     * @return the replacement template.
     */
    String replacement();

    /**
     * The imports used by the replacement template.
     *
     * @return the imports.
     */
    String[] imports() default {};

    /**
     * The static imports used by the replacement template.
     *
     * @return the imports.
     */
    String[] staticImports() default {};

}
