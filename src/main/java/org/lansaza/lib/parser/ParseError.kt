package org.lansaza.lib.parser

/**
 * An error met while evaluating a formula: the name of the function that failed (null when the
 * expression itself failed) and the exception it threw.
 */
data class ParseError(val function: String?, val exception: Exception) {

    val message: String
        get() = exception.message ?: exception.javaClass.simpleName

    override fun toString(): String {
        return if (function != null) "$function(): $message" else message
    }
}
