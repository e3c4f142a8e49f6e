/*
 * Declares an empty public class with no fields or methods.
 */
package org.lansaza.wallpaper.gl;

public class Capabilities {
}
