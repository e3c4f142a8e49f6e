/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package org.lansaza.lib.parser.functions;

public final class ParserFunctionsHolder
{
}
