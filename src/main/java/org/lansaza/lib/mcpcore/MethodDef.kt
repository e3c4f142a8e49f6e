/*
 * Holds one API method's name, route, parameters, suspend handler, batch flag and visibility,
 * which defaults to public.
 */
package org.lansaza.lib.mcpcore

import org.lansaza.lib.editorsdk.Editor

data class MethodDef(
    val name: String,
    val route: Route,
    val description: String,
    val params: List<ActionParam>,
    val handler: suspend (Editor, SettingsReader) -> Any,
    val batchOnly: Boolean = false,
    val visibility: Visibility = Visibility.PUBLIC,
)
