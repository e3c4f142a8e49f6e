package org.lansaza.lib.mcpcore

/**
 * Call arguments read from a plain map (parsed JSON or bundle fields). Values that are not
 * strings are read through toString(); unparsable numbers give the fallback.
 */
class ActionArgs(private val values: Map<String, Any?>) : SettingsReader {

    override fun getString(str: String): String? = values[str]?.toString()

    override fun hasKey(str: String): Boolean = values.containsKey(str)

    override fun getExpression(str: String): String? = getString(str)

    override fun getBoolean(str: String, z: Boolean): Boolean = when (val v = values[str]) {
        is Boolean -> v
        null -> z
        else -> v.toString().toBooleanStrictOrNull() ?: z
    }

    override fun getInt(str: String, i: Int): Int = when (val v = values[str]) {
        is Number -> v.toInt()
        null -> i
        else -> v.toString().toDoubleOrNull()?.toInt() ?: i
    }

    override fun getFloat(str: String, f: Float): Float = when (val v = values[str]) {
        is Number -> v.toFloat()
        null -> f
        else -> v.toString().toFloatOrNull() ?: f
    }

    @Suppress("UNCHECKED_CAST")
    override fun getMap(str: String): Map<String, Any>? = values[str] as? Map<String, Any>
}
