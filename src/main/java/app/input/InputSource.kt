/*
 * Wraps an Int as an inline input source type, where 1 is touch and 2 is keyboard.
 */
package app.input

import kotlin.jvm.JvmInline

@JvmInline
value class InputSource(val value: Int) {
    companion object {
        val touch = InputSource(1)
        val keyboard = InputSource(2)
    }

    /**
     * Any value other than 1 or 2 prints as Error.
     */
    override fun toString(): String = when (this) {
        touch -> "Touch"
        keyboard -> "Keyboard"
        else -> "Error"
    }
}
