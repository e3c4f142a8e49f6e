package highlight

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.parser.ParsedTokenType
import org.lansaza.lib.theme.SyntaxColors

/**
 * The source text with each token coloured by its type. Tokens are found in the source in order,
 * so the text keeps its length (and any spaces between tokens) and maps one to one.
 */
fun ParsedExpression.toHighlightedString(colors: SyntaxColors): AnnotatedString = buildAnnotatedString {
    append(expression)
    var cursor = 0
    for (token in tokens) {
        if (token.literal.isEmpty()) continue
        val start = expression.indexOf(token.literal, cursor)
        if (start < 0) continue
        val end = start + token.literal.length
        addStyle(SpanStyle(color = colorOf(token.type, colors)), start, end)
        cursor = end
    }
}

private fun colorOf(type: ParsedTokenType, colors: SyntaxColors) = when (type) {
    ParsedTokenType.FUNCTION -> colors.keyword
    ParsedTokenType.LITERAL -> colors.literal
    ParsedTokenType.COMMENT -> colors.comment
    ParsedTokenType.PUNCTUATION -> colors.punctuation
    ParsedTokenType.BRACKET_OPEN, ParsedTokenType.BRACKET_CLOSE -> colors.parentheses
    ParsedTokenType.OPERATOR -> colors.operator
    ParsedTokenType.DELIMITER_OPEN, ParsedTokenType.DELIMITER_CLOSE -> colors.delimiter
    ParsedTokenType.PLAIN, ParsedTokenType.UNKNOWN -> colors.plain
}
