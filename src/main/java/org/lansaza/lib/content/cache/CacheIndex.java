/*
 * Declares a final class with no members, offering a type name and nothing else.
 */
package org.lansaza.lib.content.cache;

public final class CacheIndex {
}
