/*
 * Draws one row of a lazy list by turning the requirement at the row's index into a
 * ValidationRequirementItem. Its denied and granted clicks become actions sent to onAction. The
 * two click wrappers live in the composer's remembered slots and are rebuilt only when onAction
 * changes. The row fills the width and gets vertical padding of half the theme spacing.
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

class RequirementItemRendererA(
    private val requirements: List<ValidationRequirement>,
    private val onAction: (ValidationUiAction) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    fun renderItem(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Change flags: the low bits track the item scope, the next ones the index
        var dirty = changed
        // If the caller gave no change info for the item scope (bits 2 and 4 both clear), the
        // composer is asked: 4 means changed and 2 means unchanged. Bits 16 and 32 do the same for
        // the index.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(item)) 4 else 2) or changed
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body can be skipped only when the masked value is exactly 146. For example, changed
        // = 0 with both arguments unchanged gives dirty = 18, and 18 and 147 is 18, so
        // shouldExecute gets true.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val requirement = requirements[index]
            composer.startReplaceGroup(398891165)
            val deniedChanged = composer.changed(onAction)
            // Remembered slots are read in call order, so the denied wrapper must be read before
            // the granted one, or the two stored objects would be swapped.
            var onDeniedPermissionClick = composer.rememberedValue()
            if (deniedChanged || onDeniedPermissionClick == Composer.Empty) {
                onDeniedPermissionClick = PermissionDeniedHandler(onAction)
                composer.updateRememberedValue(onDeniedPermissionClick)
            }
            val grantedChanged = composer.changed(onAction)
            var onGrantedPermissionClick = composer.rememberedValue()
            if (grantedChanged || onGrantedPermissionClick == Composer.Empty) {
                onGrantedPermissionClick = PermissionGrantedHandler(onAction)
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
            return
        }
        composer.skipToGroupEnd()
    }

    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        renderItem(item, index, composer, changed)
    }
}
