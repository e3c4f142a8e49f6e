package org.lansaza.lib.render.flows

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import flow.params.ParamSpec

/**
 * What the editor shows of a trigger or action kind: title, icon, help link, whether a flow may
 * hold it more than once, and its parameters.
 */
interface FlowParamValue {
    @get:StringRes
    val titleResId: Int

    @get:DrawableRes
    val iconResId: Int

    val iconRotation: Float

    val allowsDuplicates: Boolean

    val helpUri: String?

    val params: List<ParamSpec<*>>
}
