/*
 * Declares an empty package-private class with no members, visible only inside this package.
 */
package org.lansaza.lib.content.parser;

class ContentParserCache {
}
