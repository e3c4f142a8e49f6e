/*
 * Draws one row of a lazy list of the variants within a single FontEntry. It takes the
 * FontGroupVariant at index and passes FontGroupsUIListItem the entry name, that variant's family
 * and variant names, and a fixed count of 1. Clicking the row reports a FontGroupSelection.Variant
 * built from the variant's family and variant names. invoke folds the change flags into $dirty the
 * same way FontFamilyItemContent does, then draws the row or calls v.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.c8_2
import androidx.compose.foundation.lazy.i_2
import androidx.compose.runtime.h0_2
import androidx.compose.runtime.j0_2
import androidx.compose.runtime.q_2
import androidx.compose.ui.g0_2
import org.lansaza.lib.fontpicker.model.FontEntry
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.KustomTheme

internal class FontListItemContent(
    private val items: List<FontGroupVariant>,
    private val modifier: g0_2,
    private val entry: FontEntry,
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
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.E(`$this$items`)) 4 else 2)
        }
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.L(index)) 32 else 16)
        }
        // $dirty can equal 146 after masking with 147 only when $changed supplied bit 128. The two
        // checks above add at most 4 or 2 and 32 or 16, none of which is bit 128.
        if (`$composer`.i(`$dirty` and 147 != 146, `$dirty` and 1)) {
            if (j0_2.G()) {
                j0_2.Q(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // An index outside items throws IndexOutOfBoundsException.
            val group = items[index]
            // This single F is balanced by the B after the list item.
            `$composer`.F(327377510)
            // Unlike the family row, the item modifier builds on the constructor's modifier rather
            // than on g0_2.k.
            val itemModifier = c8_2.u(modifier, KustomTheme.dimens(`$composer`, 6).imagePlaceholder, 0.0f, 2, null)
            val displayName = entry.name
            val familyName = group.familyName
            val variantName = group.variantName
            // Reuse the remembered click handler unless one of its inputs changed
            val invalid = `$composer`.E(onSelect) or `$composer`.l0(entry) or `$composer`.l0(group)
            var onClick = `$composer`.j0()
            if (invalid || onClick === h0_2.a.a()) {
                onClick = {
                    onSelect(FontGroupSelection.Variant(group.familyName, group.variantName))
                }
                `$composer`.Z(onClick)
            }
            FontGroupsUIListItem(
                groupName,
                displayName,
                familyName,
                variantName,
                1,
                provider,
                itemModifier,
                onClick as () -> Unit,
                `$composer`,
                24576,
                0,
            )
            `$composer`.B()
            if (j0_2.G()) {
                j0_2.P()
            }
        } else {
            `$composer`.v()
        }
    }
}
