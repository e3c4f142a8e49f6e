/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package org.lansaza.lib.content.source;

public final class SourceLoader {
}
