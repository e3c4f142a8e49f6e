/*
 * Groups the ParamValue kinds an action can carry: nothing (null by default), a file path, or
 * text.
 */
package org.lansaza.lib.render.flows.actions

sealed class ActionValue {

    data class Empty(override val value: String? = null) : ParamValue<String?>

    data class FilePath(override val value: String) : ParamValue<String>

    data class Text(override val value: String) : ParamValue<String>

}
