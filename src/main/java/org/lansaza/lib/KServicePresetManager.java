/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package org.lansaza.lib;

public interface KServicePresetManager {
}
