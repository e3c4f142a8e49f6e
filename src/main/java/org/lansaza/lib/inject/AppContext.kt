/*
 * Runtime-kept annotation that tags the application Context in AppModule and the modules that use
 * it.
 */
package org.lansaza.lib.inject

@Retention(AnnotationRetention.RUNTIME)
annotation class AppContext
