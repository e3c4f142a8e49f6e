/*
 * Checks that highlighting a parsed formula colours each token's own characters and leaves the
 * text unchanged. The expected offsets come from the source string "date $df(hh:mm)$".
 */
package highlight

import org.junit.Assert.assertEquals
import org.junit.Test
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.parser.ParsedTokenType
import org.lansaza.lib.theme.SyntaxColors

class FormulaHighlightTest {

    @Test
    fun tokensAreColouredInPlaceAndTheTextKeepsItsLength() {
        val formula = ParsedExpression.builder("date \$df(hh:mm)\$", "date 01:03")
            .addToken(ParsedTokenType.PLAIN, "date")
            .addToken(ParsedTokenType.DELIMITER_OPEN, "$")
            .addToken(ParsedTokenType.FUNCTION, "df")
            .addToken(ParsedTokenType.BRACKET_OPEN, "(")
            .addToken(ParsedTokenType.LITERAL, "hh:mm")
            .addToken(ParsedTokenType.BRACKET_CLOSE, ")")
            .addToken(ParsedTokenType.DELIMITER_CLOSE, "$")
            .build()

        val text = formula.toHighlightedString(SyntaxColors.Dark)

        // The identity offset mapping of the formula field needs the source text unchanged.
        assertEquals(formula.expression, text.text)
        // This maps each span's text to its colour; a text that occurs twice, such as "$", keeps
        // only its last span.
        val spans = text.spanStyles.associate { text.text.substring(it.start, it.end) to it.item.color }
        assertEquals(SyntaxColors.Dark.keyword, spans["df"])
        assertEquals(SyntaxColors.Dark.literal, spans["hh:mm"])
        assertEquals(SyntaxColors.Dark.parentheses, spans[")"])
        // The space after "date" belongs to no token and stays unstyled.
        assertEquals(0, text.spanStyles.count { it.start <= 4 && it.end > 4 })
    }
}
