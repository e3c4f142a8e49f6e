/*
 * Dagger qualifier that tags a binding; it is kept in class files but not at runtime, for both
 * Java and Kotlin.
 */
package org.lansaza.storage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

import kotlin.annotation.AnnotationRetention;

@Qualifier
@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
public @interface ArchiveFileQualifier { }
