/*
 * Declares a final class with no fields, constructors or methods.
 */
package org.lansaza.lib.render;

public final class RenderDefaults {

}
