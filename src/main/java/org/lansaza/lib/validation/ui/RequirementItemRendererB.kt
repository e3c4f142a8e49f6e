/*
 * Renders a single lazy-list row for requirements[index] as a ValidationRequirementItem. Denied
 * clicks are routed to onAction as fix actions and granted clicks as ignore actions. Both click
 * wrappers are cached in remembered slots keyed on onAction. The row is full width, with vertical
 * padding of half the theme spacing.
 */
package org.lansaza.lib.validation.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.lansaza.lib.theme.AppTheme
import requirements.ValidationRequirement

class RequirementItemRendererB(
    private val requirements: List<ValidationRequirement>,
    private val onAction: (ValidationUiAction) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    fun renderItem(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Change flags: the low bits track the item scope, the next ones the index
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(item)) 4 else 2) or changed
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // 147 masks bits 1, 2, 16 and 128. The body can be skipped only when the item and index
        // were both reported unchanged, bit 128 is set and bit 1 is clear.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index comes from the lazy list, so requirements must hold at least index + 1 entries
            // or this lookup fails.
            val requirement = requirements[index]
            composer.startReplaceGroup(627263719)
            val deniedChanged = composer.changed(onAction)
            var onDeniedPermissionClick = composer.rememberedValue()
            // On the first composition the slot is Composer.Empty, so a wrapper is always stored
            // then; later it is replaced only if onAction differs.
            if (deniedChanged || onDeniedPermissionClick == Composer.Empty) {
                onDeniedPermissionClick = PermissionDeniedInvoker(onAction)
                composer.updateRememberedValue(onDeniedPermissionClick)
            }
            val grantedChanged = composer.changed(onAction)
            var onGrantedPermissionClick = composer.rememberedValue()
            if (grantedChanged || onGrantedPermissionClick == Composer.Empty) {
                onGrantedPermissionClick = PermissionGrantedInvoker(onAction)
                composer.updateRememberedValue(onGrantedPermissionClick)
            }
            @Suppress("UNCHECKED_CAST")
            ValidationRequirementItem(
                requirement,
                onDeniedPermissionClick as (String) -> Unit,
                onGrantedPermissionClick as (String) -> Unit,
                Modifier.fillMaxWidth().padding(vertical = Dp(AppTheme.getDims(composer, AppTheme.stabilityFlags).spacing / 2)),
                composer,
                0,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            // Returning here keeps skipToGroupEnd for the skipped path only.
            return
        }
        composer.skipToGroupEnd()
    }

    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        renderItem(item, index, composer, changed)
    }
}
