package org.lansaza.lib.fontpicker.model

import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.intl.Locale as TextLocale
import org.lansaza.lib.extensions.normalize
import java.util.Locale

public data class FontGroup(
    val family: String,
    val category: String = "",
    val source: FontGroupSource,
    val variants: List<FontGroupVariant>
) {

    public val key: String by lazy { buildKey() }

    public val defaultVariant: FontGroupVariant by lazy { findDefaultVariant() }

    /**
     * Returns the variant named "regular" or, if there is none, the first variant of the list
     */
    private fun findDefaultVariant(): FontGroupVariant {
        return variants.firstOrNull { it.name == "regular" }
            ?: variants.first()
    }
    /**
     * Builds a lowercase key from source, family and category
     */
    private fun buildKey(): String {
        return String.format("%s:%s:%s", source, family, category).lowercase()
    }

    public fun toFileName(fontGroupVariant: FontGroupVariant) : String {
        val extension = fontGroupVariant.uri.split('.').last()
        val variantName = if (fontGroupVariant.name.lowercase() != "regular") {
            fontGroupVariant.name.capitalize(TextLocale.current)
                ?.filter(Char::isLetterOrDigit)
                ?.trim()
                ?.let { "-$it" }
                ?: ""
        } else {
            ""
        }
        return String.format("%s%s.%s", family, variantName, extension)
    }

    /**
     * Checks whether the font family name starts with the given query, ignoring case and spaces;
     * a null or blank query always matches
     */
    public fun matchesQuery(query: String?): Boolean {
        if (query.isNullOrBlank()) return true
        val queryString = query.normalize().replace(" ", "")
        return family.normalize().replace(" ", "")
            .startsWith(queryString, ignoreCase = true)
    }

    public companion object {
        public fun getStyleFromPath(path: String): String {
            return path.split('/').last()
                .substringBeforeLast(".")
                .split('-')
                .getOrNull(1)
                ?.lowercase(Locale.getDefault())
                ?: "regular"
        }

        public fun getFamilyFromPath(path: String): String {
            return path.split('/').last()
                .substringBeforeLast(".")
                .split('-')
                .first()
        }
    }
}
