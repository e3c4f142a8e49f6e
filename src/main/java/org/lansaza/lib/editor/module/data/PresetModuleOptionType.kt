/*
 * Kinds of preset module option, where OPTION is the default type.
 */
package org.lansaza.lib.editor.module.data

enum class PresetModuleOptionType {
    OPTION,
    GLOBAL_SWITCH,
    EXPRESSION_SWITCH
}
