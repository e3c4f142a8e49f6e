/*
 * Renders one trigger row of a lazy list. renderItem casts the element at the index to
 * RenderFlowTrigger and passes it with onEvent to showTaskListEntry. It then emits b8_2.a with a
 * modifier built from the theme's itemSpacing. invoke only forwards to renderItem.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.b8_2
import androidx.compose.foundation.layout.y7_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.r_2
import androidx.compose.runtime.u0_2
import androidx.compose.ui.Modifier
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.theme.AppTheme

class TriggerListItemContent(
    private val triggers: List<Any?>,
    private val onEvent: (FlowEditorEvent) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @r_2
    fun renderItem(items: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed2: Int

        changed2 = changed
        if ((changed and 6) == 0) {
            // OR-ing into changed rather than changed2 gives the same value, because changed2
            // still equals changed at this point.
            changed2 = (if (composer.E(items)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            changed2 = changed2 or (if (composer.L(index)) 32 else 16)
        }
        if (!composer.i((changed2 and 0x93) != 146, changed2 and 1)) {
            composer.v()
            return
        }

        if (u0_2.H()) {
            u0_2.R(802480018, changed2, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }

        // Throws for a null or non-RenderFlowTrigger element, so every element of triggers must be
        // a trigger.
        val trigger: RenderFlowTrigger = triggers[index] as RenderFlowTrigger
        composer.F(-1162167430)

        // onEvent is passed on unchanged, so events from the entry reach the same callback this
        // class was given.
        showTaskListEntry(
            trigger,
            false,
            onEvent,
            null,
            null,
            composer,
            48,
            24
        )

        // Spacing after the entry
        b8_2.a(
            y7_2.i(
                Modifier.Companion,
                AppTheme
                    .getDims(composer, AppTheme.STABILITY)
                    .itemSpacing
            ),
            composer,
            0
        )

        composer.B()

        if (u0_2.H()) {
            u0_2.Q()
        }
    }

    override operator fun invoke(items: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        renderItem(items, index, composer, changed)
    }
}
