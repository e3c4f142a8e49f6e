package app.theories;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.experimental.theories.ParametersSuppliedBy;

/**
 * Supplies the given {@code int} values to a theory parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@ParametersSuppliedBy(value = IntsParameterSupplier.class)
public @interface IntDataPoints {

    /**
     * Each value becomes one assignment, in the given order. Duplicates are kept.
     */
    int[] ints();

}
