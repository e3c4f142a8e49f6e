/*
 * Holds fixed text editor settings that can only be created through the nested builder, because
 * the constructor is private; the companion build runs a caller's lambda on a default builder,
 * then copies its fields into a new instance.
 */
package org.lansaza.lib.render.spec.model

import androidx.annotation.StringRes

/**
 * Data class representing text editor options
 */
data class TextEditorOptions private constructor(
    val richTextEnabled: Boolean = false,
    @StringRes val editorTextTipRes: Int? = null,
    val parserConstants: Map<String, Any>? = null,
    val editorRawMode: Boolean = false
) {
    /**
     * Builder for [TextEditorOptions]
     */
    data class TextEditorOptionsBuilder(
        var richTextEnabled: Boolean = false,
        @StringRes var editorTextTipRes: Int? = null,
        var parserConstants: Map<String, Any>? = null,
        var editorRawMode: Boolean = false
    ) {
        fun build() = TextEditorOptions(richTextEnabled, editorTextTipRes, parserConstants, editorRawMode)

        companion object {
            fun build(init: TextEditorOptionsBuilder.() -> Unit): TextEditorOptions {
                val builder = TextEditorOptionsBuilder()
                // The lambda runs with the builder as receiver, so each assignment it makes
                // replaces a default before build copies the values.
                builder.init()
                return builder.build()
            }
        }
    }
}
