/*
 * Declares a package-private interface that has no constants or methods.
 */
package org.lansaza.lib.provider;

interface StatsDbSchema {
}
