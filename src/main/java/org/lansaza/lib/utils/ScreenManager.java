/*
 * Declares an empty public class with no fields or methods.
 */
package org.lansaza.lib.utils;

public class ScreenManager
{
}
