/*
 * Holds one colour for each kind of syntax token plus a background colour, and offers two
 * ready-made sets built from a private palette. Dark and Light use the same token colours and
 * differ only in their background. Being a data class, any set can be varied one colour at a time
 * with copy, for example SyntaxColors.Dark.copy(comment = someColor).
 */
package org.lansaza.lib.theme

import androidx.compose.ui.graphics.Color

data class SyntaxColors(
    val background: Color,
    val keyword: Color,
    val literal: Color,
    val comment: Color,
    val punctuation: Color,
    val parentheses: Color,
    val operator: Color,
    val delimiter: Color,
    val plain: Color
) {
    companion object {
        val Dark = SyntaxColors(
            background = ColorPalette.background,
            keyword = ColorPalette.keyword,
            literal = ColorPalette.literal,
            comment = ColorPalette.comment,
            punctuation = ColorPalette.punctuation,
            parentheses = ColorPalette.parentheses,
            operator = ColorPalette.operator,
            delimiter = ColorPalette.delimiter,
            plain = ColorPalette.plain
        )

        /**
         * Every token colour here is the same palette entry Dark uses; only the background is
         * taken from a different palette entry.
         */
        val Light = SyntaxColors(
            background = ColorPalette.info,
            keyword = ColorPalette.keyword,
            literal = ColorPalette.literal,
            comment = ColorPalette.comment,
            punctuation = ColorPalette.punctuation,
            parentheses = ColorPalette.parentheses,
            operator = ColorPalette.operator,
            delimiter = ColorPalette.delimiter,
            plain = ColorPalette.plain
        )

        /**
         * Private to the companion, so code outside reaches these colours only through Dark, Light
         * or values copied from them.
         */
        private object ColorPalette {
            val surface = Color(0xFF002B36)
            val selection = Color(0xFF073642)
            val background = Color(0xFF586E75)
            val highlight = Color(0xFF657B83)
            val cursor = Color(0xFF839496)
            val warning = Color(0xFF93A1A1)
            val error = Color(0xFFEEE8D5)
            val info = Color(0xFFFDF6E3)
            val delimiter = Color(0xFFB58900)
            val punctuation = Color(0xFFCB4B16)
            val parentheses = Color(0xFFDC322F)
            val operator = Color(0xFFD33682)
            val plain = Color(0xFF6C71C4)
            val keyword = Color(0xFF268BD2)
            val literal = Color(0xFF2AA198)
            val comment = Color(0xFF859900)
        }
    }
}
