package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.q1_2
import kotlinx.coroutines.i_2
import kotlinx.coroutines.t0_2
import org.lansaza.lib.fontpicker.provider.FontProvider

/**
 * Launches the provider preload for name in scope when the effect is disposed
 */
internal class FontPreloadEffect(
    private val scope: t0_2,
    private val provider: FontProvider,
    private val name: String,
) : q1_2 {
    override fun a() {
        // The preload is not awaited; it runs in scope, so a() returns before it finishes.
        i_2.e(scope, null, null, {
            provider.preload(name)
        }, 3, null)
    }
}
