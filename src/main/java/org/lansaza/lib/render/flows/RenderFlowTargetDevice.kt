/*
 * Enumerates the devices a flow can target and maps each one to a localized label from string
 * resources. RenderFlow defaults to ALL.
 */
package org.lansaza.lib.render.flows

import android.content.Context
import org.lansaza.lib.serialization.Labeled
import uc.R

enum class RenderFlowTargetDevice : Labeled {
    ALL,
    PHONE,
    WATCH;

    override fun label(context: Context): String {
        return when (this) {
            ALL -> context.getString(R.string.option_touch_target_all)
            PHONE -> context.getString(R.string.option_touch_target_phone)
            WATCH -> context.getString(R.string.option_touch_target_watch)
        }
    }
}
