/*
 * Implements lv, which reads a local variable when given only a name and stores one when also
 * given a value. The variable is kept as an object variable on the ExpressionContext under the
 * name prefixed with #.
 */
package org.lansaza.lib.parser.functions

import org.lansaza.lib.parser.ExpressionContext
import res.R

/**
 * Reads or sets a local variable
 */
class LocalVarFunction : DocumentedFunction("lv", R.string.function_localvar_title, R.string.function_localvar_desc, 1, 2) {
    init {
        addExample("\$lv(\"foo\", \"Some Value\")\$Value is: \$lv(foo)\$", R.string.function_localvar_example_set)
        addExample("\$lv(\"foo\", df(m))\$\$\"Minutes are: \"+#foo\$", R.string.function_localvar_example_hash)
    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<*>, context: ExpressionContext): Any {
        try {
            // The name is trimmed and prefixed, so lv( foo ) and #foo in an expression refer to
            // the same entry, "#foo".
            val fieldName = "#" + arguments.next().toString().trim()
            val value = if (arguments.hasNext()) arguments.next()?.toString() else null
            // A missing or null second argument means a read, and reading an unset name throws. A
            // write returns an empty string, so it prints nothing.
            if (value == null && !context.hasObjectVariable(fieldName)) {
                throw FunctionException("Cannot read local var $fieldName")
            }
            if (value == null) {
                return context.getObjectVariable(fieldName) ?: ""
            }
            context.setObjectVariable(fieldName, value)
            return ""
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
    }

    override fun getIcon(): Int {
        return R.drawable.ic_local_var
    }
}
