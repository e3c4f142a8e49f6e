/*
 * Lists the four ways computeReplacement can turn a chosen text into an edit.
 */
package org.lansaza.lib.editor.formula.data

enum class FormulaCursorReplaceMode {
    APPEND_FULL_FUNCTION,
    APPEND_EMPTY_FUNCTION,
    REPLACE_FUNCTION,
    REPLACE_PARAM
}
