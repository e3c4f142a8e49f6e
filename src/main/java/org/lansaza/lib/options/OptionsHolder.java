/*
 * Declares a final class with no members, so it holds no options or state.
 */
package org.lansaza.lib.options;

public final class OptionsHolder {
}
