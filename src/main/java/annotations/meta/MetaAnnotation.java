package annotations.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an annotation type as one of the project's markers (annotations.marker.*).
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface MetaAnnotation {
}
