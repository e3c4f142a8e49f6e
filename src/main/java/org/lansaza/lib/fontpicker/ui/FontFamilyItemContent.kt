/*
 * Draws one row of a lazy font-family list. It takes the FontEntry at index and passes
 * FontGroupsUIListItem the entry name, its default variant's family and variant names, and its
 * variant count. Clicking the row reports FontGroupSelection.Family for that entry. As a Function4
 * it is called with the list scope, index, composer and change flags. invoke merges those flags
 * into $dirty, then either draws the row or calls v.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.c8_2
import androidx.compose.foundation.lazy.i_2
import androidx.compose.runtime.h0_2
import androidx.compose.runtime.j0_2
import androidx.compose.runtime.q_2
import androidx.compose.ui.g0_2
import org.lansaza.lib.fontpicker.model.FontEntry
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.KustomTheme

internal class FontFamilyItemContent(
    private val items: List<FontEntry>,
    private val groupName: String,
    private val provider: FontProvider,
    private val onSelect: (FontGroupSelection) -> Unit,
) : Function4<i_2, Int, h0_2, Int, Unit> {
    @q_2
    override fun invoke(
        `$this$items`: i_2,
        index: Int,
        `$composer`: h0_2,
        `$changed`: Int,
    ) {
        var `$dirty` = `$changed`
        // Bits 6 and 48 of $changed are filled in only when the caller left them zero. For
        // example, with $changed 0 and both E and L returning false, $dirty becomes 2 or 16, which
        // is 18.
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.E(`$this$items`)) 4 else 2)
        }
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.L(index)) 32 else 16)
        }
        // With $dirty 18, 18 and 147 is 18, not 146, so the first argument to i is true.
        if (`$composer`.i(`$dirty` and 147 != 146, `$dirty` and 1)) {
            if (j0_2.G()) {
                j0_2.Q(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // index must lie within items, or the lookup throws IndexOutOfBoundsException.
            val entry = items[index]
            // These two F calls are balanced by the two B calls after the list item.
            `$composer`.F(-1878628461)
            `$composer`.F(-2000262793)
            val it = entry.defaultVariant
            val themeMedium = KustomTheme.dimens(`$composer`, 6).medium
            val itemModifier = c8_2.t(
                g0_2.k,
                KustomTheme.dimens(`$composer`, 6).imagePlaceholder,
                themeMedium,
            )
            val displayName = entry.name
            val familyName = it.familyName
            val variantName = it.variantName
            val variantsCount = entry.variants.size
            // Reuse the remembered click handler unless one of its inputs changed
            val invalid = `$composer`.E(onSelect) or `$composer`.l0(entry) or `$composer`.l0(it)
            var onClick = `$composer`.j0()
            if (invalid || onClick === h0_2.a.a()) {
                onClick = {
                    onSelect(FontGroupSelection.Family(entry))
                }
                `$composer`.Z(onClick)
            }
            FontGroupsUIListItem(
                groupName,
                displayName,
                familyName,
                variantName,
                variantsCount,
                provider,
                itemModifier,
                onClick as () -> Unit,
                `$composer`,
                0,
                0,
            )
            `$composer`.B()
            `$composer`.B()
            if (j0_2.G()) {
                j0_2.P()
            }
        } else {
            `$composer`.v()
        }
    }
}
