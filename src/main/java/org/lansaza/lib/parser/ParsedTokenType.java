/*
 * Classifies parser tokens into eleven kinds, with UNKNOWN last, and two predicates group the open
 * and close variants of brackets and delimiters. getEntries returns a Kotlin EnumEntries list
 * built once at class initialization.
 */
package org.lansaza.lib.parser;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ParsedTokenType {
    BRACKET_OPEN,
    BRACKET_CLOSE,
    DELIMITER_OPEN,
    DELIMITER_CLOSE,
    PUNCTUATION,
    FUNCTION,
    OPERATOR,
    LITERAL,
    PLAIN,
    COMMENT,
    UNKNOWN;

    private static final EnumEntries<ParsedTokenType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ParsedTokenType> getEntries() {
        return $ENTRIES;
    }

    /**
     * True only for BRACKET_OPEN and BRACKET_CLOSE; the delimiter kinds and all others give false.
     */
    public final boolean isBracket() {
        return (this == BRACKET_CLOSE || this == BRACKET_OPEN) ? true : false;
    }

    /**
     * True only for DELIMITER_OPEN and DELIMITER_CLOSE; brackets do not count here.
     */
    public final boolean isDelimiter() {
        return (this == DELIMITER_CLOSE || this == DELIMITER_OPEN) ? true : false;
    }

}
