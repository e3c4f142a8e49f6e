/*
 * Describes how a trigger type is shown and configured: its title, icon and parameter specs.
 */
package org.lansaza.lib.render.flows.triggers

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import flow.params.ParamSpec
import org.lansaza.lib.render.flows.FlowParamValue

/**
 * Unset fields default to no rotation, no duplicates, no help link and no parameters.
 */
data class RenderFlowTriggerSpec(
    @StringRes override val titleResId: Int,
    @DrawableRes override val iconResId: Int,
    override val iconRotation: Float = 0f,
    override val allowsDuplicates: Boolean = false,
    override val helpUri: String? = null,
    override val params: List<ParamSpec<*>> = emptyList(),
) : FlowParamValue
