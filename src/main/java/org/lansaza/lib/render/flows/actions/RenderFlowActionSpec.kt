package org.lansaza.lib.render.flows.actions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import flow.params.ParamSpec
import org.lansaza.lib.render.flows.FlowParamValue

/**
 * What the editor shows of an action kind and how the runner chains it: a flow may hold an action
 * kind more than once, and a failing action stops the flow.
 */
data class RenderFlowActionSpec(
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    val output: RenderFlowActionOutput,
    val allowFormula: Boolean = false,
    override val params: List<ParamSpec<*>> = emptyList(),
    override val iconRotation: Float = 0f,
    override val allowsDuplicates: Boolean = true,
    override val helpUri: String? = null,
    val stopsOnFailure: Boolean = true,
) : FlowParamValue {
    override val titleResId: Int
        get() = titleRes

    override val iconResId: Int
        get() = iconRes
}
