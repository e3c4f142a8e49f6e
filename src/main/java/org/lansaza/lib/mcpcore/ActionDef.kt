/*
 * Pairs an action's metadata with the suspend handler that runs it against an editor and a
 * SettingsReader of arguments.
 */
package org.lansaza.lib.mcpcore

import org.lansaza.lib.editorsdk.Editor

data class ActionDef(
    val name: String,
    val description: String,
    val params: List<ActionParam>,
    val visibility: Visibility,
    val handler: suspend (editor: Editor, args: SettingsReader) -> Any,
)
