/*
 * Defines the choices a font picker offers for narrowing and ordering its font list. Each
 * FontPickerFilter pairs an id and a string-resource label with a predicate over one FontGroup and
 * a sorter over a whole list, and both receive the set of recent font keys at call time. The
 * companion builds ready-made instances in three families, source, style and sort, by plugging
 * private match functions or comparators into the constructor. The instances hold no mutable
 * state, so the recent set passed in at each call is the only varying input.
 */
package org.lansaza.lib.fontpicker.model

import androidx.annotation.StringRes
import fontpicker.R

/**
 * Unless given other lambdas, the filter keeps every group and the sorter returns the input list
 * unchanged. Data-class equality includes the lambda fields, so two instances built with
 * separately written lambdas are unequal even with the same id.
 */
data class FontPickerFilter(
    val id: String,
    @StringRes val nameResId: Int,
    val isDefault: Boolean = false,
    val filter: (FontGroup, Set<String>) -> Boolean = { _, _ -> true },
    val sorter: (List<FontGroup>, Set<String>) -> List<FontGroup> = { fonts, _ -> fonts }
) {
    companion object {
        private class AlphabeticalComparator : Comparator<FontGroup> {
            override fun compare(lhs: FontGroup, rhs: FontGroup): Int {
                // Lowercasing makes the order ignore case, so "abel" sorts before "Arial".
                // sortedWith is stable, so families that differ only in case keep their input
                // order.
                return lhs.family.lowercase().compareTo(rhs.family.lowercase())
            }
        }

        private class ReverseAlphabeticalComparator : Comparator<FontGroup> {
            override fun compare(lhs: FontGroup, rhs: FontGroup): Int {
                // The operands are swapped relative to AlphabeticalComparator, which gives a
                // descending case-insensitive order.
                return rhs.family.lowercase().compareTo(lhs.family.lowercase())
            }
        }

        // Puts fonts whose key is in the recent set before the others
        private class RecentFirstComparator(
            private val recent: Set<String>
        ) : Comparator<FontGroup> {
            override fun compare(lhs: FontGroup, rhs: FontGroup): Int {
                // Groups sharing a key compare equal before the recent set is consulted.
                if (lhs.key == rhs.key) {
                    return 0
                }

                val leftRecent = lhs.key in recent
                val rightRecent = rhs.key in recent
                // Two recent or two non-recent groups compare equal, and the stable sortedWith
                // then keeps their input order. For example, [A, B, C] with only B recent becomes
                // [B, A, C].
                return when {
                    leftRecent && !rightRecent -> -1
                    !leftRecent && rightRecent -> 1
                    else -> 0
                }
            }
        }

        private val sortAlphabetically: (List<FontGroup>, Set<String>) -> List<FontGroup> = { fonts, _ ->
            fonts.sortedWith(AlphabeticalComparator())
        }

        private val sortAlphabeticallyReverse: (List<FontGroup>, Set<String>) -> List<FontGroup> = { fonts, _ ->
            fonts.sortedWith(ReverseAlphabeticalComparator())
        }

        private val sortRecentFirst: (List<FontGroup>, Set<String>) -> List<FontGroup> = { fonts, recent ->
            fonts.sortedWith(RecentFirstComparator(recent))
        }

        /**
         * Each call produces a new random order, so repeated sorts of the same list differ.
         */
        private val shuffle: (List<FontGroup>, Set<String>) -> List<FontGroup> = { fonts, _ ->
            fonts.shuffled()
        }

        private fun matchesDisplay(group: FontGroup, unused: Set<String>): Boolean {
            // The category test is case-sensitive, but the name test ignores case, so a family
            // named "Big Display" matches whatever its category.
            return group.category == "display" || group.family.contains("display", ignoreCase = true)
        }

        private fun matchesSerif(group: FontGroup, unused: Set<String>): Boolean {
            // The "sans" exclusion keeps "Noto Sans" out, and it also keeps out a name containing
            // both words, such as "PT Sans Serif", which matches the sans filter instead.
            return group.category == "serif" || (group.family.contains("serif", ignoreCase = true) && !group.family.contains("sans", ignoreCase = true))
        }

        private fun matchesSans(group: FontGroup, unused: Set<String>): Boolean {
            // Any family containing "sans" matches, including names that also contain "serif".
            return group.category == "sans-serif" || group.family.contains("sans", ignoreCase = true)
        }

        private fun matchesMonospace(group: FontGroup, unused: Set<String>): Boolean {
            // The substring "mono" matches names like "Roboto Mono" and also any family that
            // merely contains those letters.
            return group.category == "monospace" || group.family.contains("mono", ignoreCase = true)
        }

        private fun matchesHandwriting(group: FontGroup, unused: Set<String>): Boolean {
            // The substring "hand" also matches any family name that merely contains those
            // letters.
            return group.category == "handwriting" || group.family.contains("hand", ignoreCase = true)
        }

        private fun isGoogleSource(group: FontGroup, unused: Set<String>): Boolean {
            return group.source == FontGroupSource.GOOGLE
        }

        private fun isSystemSource(group: FontGroup, unused: Set<String>): Boolean {
            return group.source == FontGroupSource.SYSTEM
        }

        private fun isLocalSource(group: FontGroup, unused: Set<String>): Boolean {
            return group.source == FontGroupSource.LOCAL
        }

        private fun isPresetSource(group: FontGroup, unused: Set<String>): Boolean {
            return group.source == FontGroupSource.PRESET
        }

        /**
         * This is the one match function that reads the recent set.
         */
        private fun isRecent(group: FontGroup, recent: Set<String>): Boolean {
            return group.key in recent
        }

        /**
         * No filter is given, so the default keeps every group.
         */
        val sourceAll = FontPickerFilter(
            id = "FILTER_SOURCE_ALL",
            nameResId = R.string.font_filter_all,
            isDefault = true
        )

        val sourceLocal = FontPickerFilter(
            id = "FILTER_SOURCE_LOCAL",
            nameResId = R.string.font_filter_source_local,
            filter = { group, recent -> isLocalSource(group, recent) }
        )

        val sourceGoogle = FontPickerFilter(
            id = "FILTER_SOURCE_GOOGLE",
            nameResId = R.string.font_filter_source_google,
            filter = { group, recent -> isGoogleSource(group, recent) }
        )

        val sourceSystem = FontPickerFilter(
            id = "FILTER_SOURCE_SYSTEM",
            nameResId = R.string.font_filter_source_system,
            filter = { group, recent -> isSystemSource(group, recent) }
        )

        val sourcePreset = FontPickerFilter(
            id = "FILTER_SOURCE_PRESET",
            nameResId = R.string.font_filter_source_preset,
            filter = { group, recent -> isPresetSource(group, recent) }
        )

        /**
         * Membership depends on the recent set supplied at call time, so the same group can pass
         * or fail between calls.
         */
        val sourceRecent = FontPickerFilter(
            id = "FILTER_SOURCE_RECENT",
            nameResId = R.string.font_filter_source_recent,
            filter = { group, recent -> isRecent(group, recent) }
        )

        /**
         * This shares its label resource with sourceAll and, like it, keeps every group. Only the
         * id tells the two apart.
         */
        val styleAll = FontPickerFilter(
            id = "FILTER_STYLE_ALL",
            nameResId = R.string.font_filter_all,
            isDefault = true
        )

        val styleSans = FontPickerFilter(
            id = "FILTER_STYLE_SANS",
            nameResId = R.string.font_filter_style_sans,
            filter = { group, recent -> matchesSans(group, recent) }
        )

        val styleSerif = FontPickerFilter(
            id = "FILTER_STYLE_SERIF",
            nameResId = R.string.font_filter_style_serif,
            filter = { group, recent -> matchesSerif(group, recent) }
        )

        val styleMonospace = FontPickerFilter(
            id = "FILTER_STYLE_MONOSPACE",
            nameResId = R.string.font_filter_style_monospace,
            filter = { group, recent -> matchesMonospace(group, recent) }
        )

        val styleHandwriting = FontPickerFilter(
            id = "FILTER_STYLE_HANDWRITING",
            nameResId = R.string.font_filter_style_handwriting,
            filter = { group, recent -> matchesHandwriting(group, recent) }
        )

        val styleDisplay = FontPickerFilter(
            id = "FILTER_STYLE_DISPLAY",
            nameResId = R.string.font_filter_style_display,
            filter = { group, recent -> matchesDisplay(group, recent) }
        )

        /**
         * Sort instances supply only a sorter, so their filter keeps every group.
         */
        val sortAlpha = FontPickerFilter(
            id = "FILTER_SORT_ALPHA",
            nameResId = R.string.sort_alpha,
            sorter = sortAlphabetically
        )

        val sortAlphaReverse = FontPickerFilter(
            id = "FILTER_SORT_ALPHA_R",
            nameResId = R.string.sort_alphar,
            sorter = sortAlphabeticallyReverse
        )

        val sortRandom = FontPickerFilter(
            id = "FILTER_SORT_RANDOM",
            nameResId = R.string.sort_random,
            sorter = shuffle
        )

        /**
         * This is the only sort instance marked as default. Its order depends on the recent set
         * and falls back to the input order for ties.
         */
        val sortRecent = FontPickerFilter(
            id = "FILTER_SORT_RECENT",
            nameResId = R.string.sort_recent,
            isDefault = true,
            sorter = sortRecentFirst
        )
    }
}
