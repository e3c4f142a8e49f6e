/*
 * Renders one entry of a lazy list that pairs keys with FlowEditorPlayActionState values.
 * renderItem takes the entry at the index, opens a layout node, then asks the held RenderFlow for
 * the output that matches the entry's key. When an output is found, a label reading "=> " followed
 * by its type's title is drawn. The entry's state then goes to showActionState whether or not an
 * output exists. invoke only forwards to renderItem, and the early-return check on the changed
 * bits runs before anything is emitted.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.o0_2
import androidx.compose.foundation.layout.s_2
import androidx.compose.foundation.layout.y7_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.gq
import androidx.compose.runtime.Composer
import androidx.compose.runtime.b0_2
import androidx.compose.runtime.b9_2
import androidx.compose.runtime.r_2
import androidx.compose.runtime.u0_2
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.m_2
import androidx.compose.ui.node.ComposeUiNode
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowActionOutput
import org.lansaza.lib.theme.AppTheme
import app.flow.editor.FlowEditorPlayActionState

class FlowEntryContent(
    private val entries: List<Map.Entry<String, FlowEditorPlayActionState>>,
    private val flow: RenderFlow
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @r_2
    fun renderItem(items: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed2: Int

        // Same changed-bit handling as the other item contents: bits 6 and 0x30 are set from
        // composer.E and composer.L only when the caller passed them as zero.
        changed2 = changed
        if ((changed and 6) == 0) {
            changed2 = changed2 or (if (composer.E(items)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            changed2 = changed2 or (if (composer.L(index)) 32 else 16)
        }
        if (!composer.i((changed2 and 0x93) != 146, changed2 and 1)) {
            composer.v()
            return
        }

        if (u0_2.H()) {
            u0_2.R(
                802480018,
                changed2,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
        }

        // Indexes into entries directly, so index must be below entries.size.
        val entry: Map.Entry<String, FlowEditorPlayActionState> = entries[index]
        composer.F(-430299625)

        // Column layout node holding the output label and the action state
        val baseModifier = Modifier.Companion
        val measurePolicy = o0_2.b(s_2.a.y(), Alignment.Companion.u(), composer, 0)
        val compositeKeyHash = b0_2.l(composer, 0).hashCode()
        val localMap = composer.l()
        val materializedModifier = m_2.n(composer, baseModifier)
        val uiNode = ComposeUiNode.Companion
        val factory = uiNode.b()
        if (composer.T() == null) {
            b0_2.r()
        }
        composer.r()
        if (composer.Q()) {
            composer.r0(factory)
        } else {
            composer.m()
        }
        val updater = b9_2.d(composer)
        b9_2.o(updater, measurePolicy, uiNode.f())
        b9_2.o(updater, localMap, uiNode.h())
        b9_2.i(updater, compositeKeyHash, uiNode.c())
        b9_2.l(updater, uiNode.a())
        b9_2.o(updater, materializedModifier, uiNode.g())

        val output: RenderFlowActionOutput? = flow.findOutput(entry.key)
        // Both branches call composer.F with neighbouring constants and then composer.B, so the
        // call sequence keeps the same shape whether or not an output is found.
        if (output == null) {
            composer.F(-1773228052)
            composer.B()
        } else {
            composer.F(-1773228051)
            val textModifier = y7_2.h(baseModifier, 0.0f, 1, null)
            // The title comes from output.type.titleRes; if it resolves to Start, the label reads
            // "=> Start".
            val text = "=> ${a1.i_2.d(output.type.titleRes, composer, 0)}"
            val textStyle = AppTheme
                .getTypography(composer, AppTheme.STABILITY)
                .labelStyle
            gq.o(
                text,
                textModifier,
                AppTheme
                    .getColors(composer, AppTheme.STABILITY)
                    .labelColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                textStyle,
                composer,
                48,
                0,
                65528
            )
            composer.B()
        }

        // Runs after both branches, so the action state is shown even for keys that have no output
        // in flow.
        showActionState(
            entry.value,
            null,
            0,
            composer,
            0,
            6
        )

        // Reached on every path past the early return, after the state view.
        composer.p()
        composer.B()
        if (u0_2.H()) {
            u0_2.Q()
        }
    }

    override operator fun invoke(items: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        renderItem(
            items,
            index,
            composer,
            changed
        )
    }
}
