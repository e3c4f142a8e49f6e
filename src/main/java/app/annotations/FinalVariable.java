package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks fields, parameters and local variables. Carries a {@link ModifierConstraint} on the
 * {@link Modifier#FINAL} modifier. The {@link Retention} of this is
 * {@link RetentionPolicy#RUNTIME}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@ModifierConstraint(modifier = Modifier.FINAL)
public @interface FinalVariable {

}
