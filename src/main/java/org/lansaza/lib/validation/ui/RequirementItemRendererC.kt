/*
 * Composes one entry of a lazy requirement list by looking up requirements[index] and showing it
 * as a ValidationRequirementItem. Permission clicks are converted into fix or ignore actions for
 * onAction. The converters are remembered across recompositions and replaced when onAction
 * changes. Each row takes the full width with half the theme spacing above and below.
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

class RequirementItemRendererC(
    private val requirements: List<ValidationRequirement>,
    private val onAction: (ValidationUiAction) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    fun renderItem(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Change flags: the low bits track the item scope, the next ones the index
        var dirty = changed
        // Flags 6 and 48 carry what the caller already knows about item and index. Only when a
        // pair is zero does the composer compare the value itself.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(item)) 4 else 2) or changed
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val requirement = requirements[index]
            composer.startReplaceGroup(1998034086)
            // Both wrappers test onAction, so a new callback rebuilds both, while the same
            // callback leaves the stored objects in place.
            val deniedChanged = composer.changed(onAction)
            var onDeniedPermissionClick = composer.rememberedValue()
            if (deniedChanged || onDeniedPermissionClick == Composer.Empty) {
                onDeniedPermissionClick = PermissionDeniedListener(onAction)
                composer.updateRememberedValue(onDeniedPermissionClick)
            }
            val grantedChanged = composer.changed(onAction)
            var onGrantedPermissionClick = composer.rememberedValue()
            if (grantedChanged || onGrantedPermissionClick == Composer.Empty) {
                onGrantedPermissionClick = PermissionGrantedListener(onAction)
                composer.updateRememberedValue(onGrantedPermissionClick)
            }
            // Vertical padding is half the theme spacing on each side, e.g. a spacing of 16 gives
            // 8 dp above and 8 dp below.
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
        // Reached only when shouldExecute returns false, in which case the group's earlier content
        // is kept as is.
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
