/*
 * Marker restricted to the library group and retained only in source under both Java and Kotlin
 * rules, so compiled class files never carry it.
 */
package db.sqlite;

import androidx.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public @interface LibraryGroupAnnotation {
}
