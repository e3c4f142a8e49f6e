/*
 * Declares an empty abstract class with no members or methods.
 */
package org.lansaza.lib.inject

abstract class NotifyActivitiesModule
