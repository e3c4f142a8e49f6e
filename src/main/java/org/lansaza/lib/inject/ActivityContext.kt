/*
 * Declares a member-less annotation that is kept at runtime and visible to reflection.
 */
package org.lansaza.lib.inject

@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityContext
