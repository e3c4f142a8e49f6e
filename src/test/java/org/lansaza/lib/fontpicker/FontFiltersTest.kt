/*
 * Runs FontFilters.filterFonts over four fixed font groups and compares the family names in result
 * order. Each call takes a map from filter group to chosen option, an optional query and a set of
 * recent keys. The last test checks the file name built for a variant, and the family and style
 * read back from a path ending in that name.
 */
package org.lansaza.lib.fontpicker

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FontFiltersTest {

    private fun group(family: String, category: String, source: FontGroupSource) =
        FontGroup(family, category, source, listOf(FontGroupVariant("regular", "$family.ttf")))

    private val fonts = listOf(
        group("Roboto Slab", "serif", FontGroupSource.GOOGLE),
        group("Abril", "display", FontGroupSource.GOOGLE),
        group("Noto Serif", "serif", FontGroupSource.SYSTEM),
        group("Merriweather", "serif", FontGroupSource.GOOGLE),
    )

    /**
     * filterFonts suspends, so runBlocking waits for it; only the family names are kept for
     * comparison.
     */
    private fun filter(selections: Map<String, String>, query: String? = null, recent: Set<String> = emptySet()) =
        runBlocking { FontFilters().filterFonts(fonts, selections, query, recent) }.map { it.family }

    @Test
    fun sourceStyleAndSortCombine() {
        val picked = filter(
            mapOf("FILTER_SOURCE" to "FILTER_SOURCE_GOOGLE", "FILTER_STYLE" to "FILTER_STYLE_SERIF", "FILTER_SORT" to "FILTER_SORT_ALPHA")
        )
        // Google plus serif leaves Roboto Slab and Merriweather, and the alphabetical sort puts
        // Merriweather first.
        assertEquals(listOf("Merriweather", "Roboto Slab"), picked)
    }

    @Test
    fun defaultsKeepAllWithRecentFirstAndQueryIgnoresAccentsAndSpaces() {
        // Noto Serif's key is marked recent, so it moves to the front while the other three keep
        // their list order.
        val recent = setOf(fonts[2].key)
        // No selection: every group falls back to its default (all sources, all styles, recent first).
        assertEquals(listOf("Noto Serif", "Roboto Slab", "Abril", "Merriweather"), filter(emptyMap(), recent = recent))
        // The query is accented and has a space, yet it still matches Roboto Slab alone.
        assertEquals(listOf("Roboto Slab"), filter(emptyMap(), query = "robotó s"))
    }

    @Test
    fun fileNameAndPathRoundTrip() {
        val bold = FontGroupVariant("bold", "https://host/x/abc.otf")
        // The file name is the family, then a hyphen and the capitalised style, then the extension
        // of the variant's URL; the rest of that URL is dropped.
        val name = fonts[0].toFileName(bold)
        assertEquals("Roboto Slab-Bold.otf", name)
        // Reading back from a full path strips the directory, the style suffix and the extension.
        assertEquals("Roboto Slab", FontGroup.getFamilyFromPath("/fonts/$name"))
        assertEquals("bold", FontGroup.getStyleFromPath("/fonts/$name"))
    }
}
