/*
 * Declares a final class with an empty body and no behavior.
 */
package org.lansaza.lib.parser;

public final class TokenParserHelper {
}
