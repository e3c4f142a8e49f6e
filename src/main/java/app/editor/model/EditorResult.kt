/*
 * Holds either a result value or an error code with message; Error's Nothing type lets it stand
 * for any T.
 */
package app.editor.model

import org.lansaza.lib.editorsdk.model.ErrorCode

sealed class EditorResult<out T> {
    data class Success<T>(val data: T) : EditorResult<T>()
    data class Error(val code: ErrorCode, val message: String) : EditorResult<Nothing>()
}
