/*
 * Defines two list display styles, each mapped to a span multiplier of 1 or 1.5.
 */
package org.lansaza.lib.loader.options

import androidx.annotation.Keep

@Keep
enum class LoaderListViewStyle {
    NORMAL,
    COMPACT;

    fun getSpanMultiplier(): Float =
        when (this) {
            NORMAL -> 1f
            COMPACT -> 1.5f
        }
}
