/*
 * Describes where the editing cursor sits relative to a formula and the function call around it,
 * and turns a chosen text into an edit: the replacement string, the span it overwrites and the
 * cursor position afterwards. computeReplacement picks that span by mode from the constructor's
 * bracket and parameter indices. applyDollarWrap adds or strips the '$' that marks formula text.
 */
package org.lansaza.lib.editor.formula.data

data class FormulaCursor(
    val text: CharSequence?,
    val cursor: Int,
    val functionName: CharSequence?,
    val functionStartBracketIndex: Int,
    val functionEndBracketIndex: Int,
    val formulaStartIndex: Int,
    val formulaEndIndex: Int,
    val formulaParamIndices: Array<Pair<Int, Int>>?,
    val formulaTips: List<FormulaTip>?
) {
    /**
     * Is -1 when there are no parameter indices.
     */
    val lastParamIndex = formulaParamIndices?.let { it.size - 1 } ?: -1
    /**
     * A negative formulaStartIndex means the cursor lies outside any formula.
     */
    private val inFormula = formulaStartIndex >= 0

    /**
     * When start equals end, the edit is a pure insertion.
     */
    data class ReplacementResult(
        val replacement: CharSequence,
        val replacementStart: Int,
        val replacementEnd: Int,
        val cursor: Int = 0
    )

    /**
     * Also returns the length change at each end; wrapping "SUM()" gives "$SUM()$" and 1, trimming
     * gives -1, and no change gives 0.
     */
    private fun applyDollarWrap(
        replacement: CharSequence,
        mandatory: Boolean
    ): Pair<CharSequence, Int> = if (mandatory && !replacement.contains('$')) {
        "$$replacement$" to 1
    } else if (!mandatory && replacement.contains('$')) {
        replacement.trim('$') to -1
    } else {
        replacement to 0
    }

    fun computeReplacement(
        replacement: CharSequence,
        mode: FormulaCursorReplaceMode
    ): ReplacementResult? {
        when (mode) {
            // Inserts the replacement at the cursor, wrapped in '$' when outside a formula
            FormulaCursorReplaceMode.APPEND_FULL_FUNCTION,
            FormulaCursorReplaceMode.APPEND_EMPTY_FUNCTION -> {
                if (null == text) return null

                val (replacementFunc, replacementOffset) = applyDollarWrap(replacement, !inFormula)
                val startIndex = cursor
                // For example, "SUM()" inside a formula has length 5 and offset 0, so the cursor
                // lands at start+4, just before ')'.
                val cursorEndIndex = if (mode == FormulaCursorReplaceMode.APPEND_FULL_FUNCTION) {
                    startIndex + replacementFunc.length - 1 + replacementOffset
                } else {
                    // Puts the cursor just after the first '('; with no '(' the index is -1, so
                    // the cursor stays at start.
                    startIndex + replacementFunc.indexOf('(') + 1
                }
                return ReplacementResult(
                    replacementFunc,
                    startIndex,
                    startIndex,
                    cursorEndIndex
                )
            }

            FormulaCursorReplaceMode.REPLACE_FUNCTION -> {
                if (text.isNullOrBlank() || !inFormula) return null

                // No function bracket before the cursor: replace the word ending at the cursor
                if (functionStartBracketIndex - 2 <= 0) {
                    var start = cursor - 1
                    // Walks back from the cursor over the word's letters, stopping at index 0.
                    while (start > 0 && text.getOrNull(start)?.isLetter() == true) {
                        start--
                    }
                    // The span starts one past the stop index, or past formulaStartIndex if
                    // larger, and the cursor rests on the last inserted character.
                    return ReplacementResult(
                        replacement.trim('$'),
                        Math.max(formulaStartIndex, start) + 1,
                        cursor,
                        Math.max(formulaStartIndex, start) + 1 + replacement.trim('$').length - 1
                    )
                }

                // Otherwise the span runs from two before the opening bracket through the closing
                // bracket, and the cursor stays put.
                return ReplacementResult(
                    replacement.trim('$'),
                    functionStartBracketIndex - 2,
                    functionEndBracketIndex + 1,
                    cursor
                )
            }

            /**
             * FormulaCursorReplaceMode.REPLACE_PARAM
             */
            else -> {
                if (text == null || !inFormula) return null

                // Needs a function whose closing bracket lies inside the text
                if (functionStartBracketIndex - 2 <= 0 || functionEndBracketIndex >= text.length) return null
                // With parameter indices, only the first pair's span is replaced; any '$' is kept,
                // and the cursor follows the inserted text.
                val startIdx =
                    if (formulaParamIndices?.isNotEmpty() == true) formulaParamIndices.first().first else functionStartBracketIndex + 1
                val endIdx =
                    if (formulaParamIndices?.isNotEmpty() == true) formulaParamIndices.first().second else functionEndBracketIndex
                return ReplacementResult(
                    replacement,
                    startIdx,
                    endIdx,
                    startIdx + replacement.length
                )
            }
        }
    }
}
