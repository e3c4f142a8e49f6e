package org.lansaza.lib.parser

/**
 * One token of a parsed formula: its kind and its text as written in the source.
 */
data class ParsedToken(val type: ParsedTokenType, val literal: String)
