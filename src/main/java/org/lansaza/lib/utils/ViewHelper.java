/*
 * Declares an empty helper class with no members.
 */
package org.lansaza.lib.utils;

public class ViewHelper {
}
