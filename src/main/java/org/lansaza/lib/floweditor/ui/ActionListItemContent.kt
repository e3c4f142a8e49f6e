/*
 * Renders one row of a lazy list of flow actions. invoke forwards to renderItem, which takes the
 * action at the given index from the held actions list. It passes that action, the held
 * reorderState and a ReorderableItemContent built from the same action and onEvent to s_2.a. It
 * then builds a layout node and places the ic_arrow icon in it. Inside renderItem the order is
 * fixed: the changed bits are completed, the method may return early, and only then are the entry,
 * the node and the icon emitted.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.b0_2
import androidx.compose.foundation.layout.p6_2
import androidx.compose.foundation.layout.y7_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.xb_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.b9_2
import androidx.compose.runtime.internal.a0_2
import androidx.compose.runtime.r_2
import androidx.compose.runtime.u0_2
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.m_2
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.i_2
import db.R
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.theme.AppTheme
import sh.calvin.reorderable.s_2
import sh.calvin.reorderable.t_2

/**
 * List item for a flow action: the reorderable entry followed by a rotated arrow icon.
 */
class ActionListItemContent(
    private val actions: List<Any?>,
    private val reorderState: t_2,
    private val onEvent: (FlowEditorEvent) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @r_2
    fun renderItem(items: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed2: Int

        // Bits 6 and 0x30 hold the state for items and index. Each pair is filled in only when the
        // caller passed it as zero: with 4 or 32 when composer.E or composer.L returns true, and 2
        // or 16 otherwise.
        changed2 = changed
        if ((changed and 6) == 0) {
            changed2 = changed2 or (if (composer.E(items)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            changed2 = changed2 or (if (composer.L(index)) 32 else 16)
        }
        // Returns early when composer.i yields false. For example, changed = 128 with both checks
        // false gives changed2 = 128 or 2 or 16 = 146, so the first argument is false.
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

        // The cast throws if the element is null or not a RenderFlowAction, and index must be
        // within the bounds of actions.
        val action: RenderFlowAction = actions[index] as RenderFlowAction

        composer.F(340814976)

        // Only the items bits of changed2 are forwarded. With changed2 = 18, 18 and 0xe is 2, so
        // the value passed is 2 or 0x180000.
        s_2.a(
            items,
            reorderState,
            action.id,
            null,
            false,
            null,
            a0_2.e(
                246629835,
                true,
                ReorderableItemContent(
                    action = action,
                    onEvent = onEvent
                ),
                composer,
                54
            ),
            composer,
            (changed2 and 0xe) or 0x180000,
            28
        )

        // Box layout node holding the arrow icon
        val baseModifier = Modifier.Companion
        val boxModifier = p6_2.t(
            y7_2.h(
                baseModifier,
                0.0f,
                1,
                null
            ),
            0.0f,
            i_2.i(4f),
            1,
            null
        )
        val measurePolicy = b0_2.k(Alignment.Companion.i(), false)
        val compositeKeyHash = androidx.compose.runtime.b0_2.l(composer, 0).hashCode()
        val localMap = composer.l()
        val materializedModifier = m_2.n(composer, boxModifier)
        val uiNode = ComposeUiNode.Companion
        val factory = uiNode.b()
        if (composer.T() == null) {
            androidx.compose.runtime.b0_2.r()
        }
        composer.r()
        // composer.Q() chooses between r0(factory) and m(); the updater writes below run in both
        // cases.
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

        // Arrow icon, rotated by 270 degrees
        xb_2.d(
            a1.e_2.c(R.drawable.ic_arrow, composer, 0),
            "",
            y7_2.w(
                androidx.compose.ui.draw.b0_2.a(
                    baseModifier,
                    270.0f
                ),
                i_2.i(16f)
            ),
            AppTheme
                .getColors(composer, AppTheme.STABILITY)
                .iconTint,
            composer,
            androidx.compose.ui.graphics.painter.e_2.g or 0x1b0,
            0
        )

        composer.p()
        composer.B()

        // Guarded by the same u0_2.H() check as the R call at the start of the method.
        if (u0_2.H()) {
            u0_2.Q()
        }
    }

    /**
     * Lets the class be passed wherever a Function4 of scope, index, composer and changed bits is
     * expected.
     */
    override operator fun invoke(items: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        renderItem(items, index, composer, changed)
    }
}
