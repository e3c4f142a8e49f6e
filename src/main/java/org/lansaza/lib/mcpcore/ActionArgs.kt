package org.lansaza.lib.mcpcore

/**
 * Call arguments read from a plain map (parsed JSON or bundle fields). Values that are not
 * strings are read through toString(); unparsable numbers give the fallback.
 */
class ActionArgs(private val values: Map<String, Any?>) : SettingsReader {

    override fun getString(key: String): String? = values[key]?.toString()

    override fun hasKey(key: String): Boolean = values.containsKey(key)

    override fun getExpression(key: String): String? = getString(key)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = when (val v = values[key]) {
        is Boolean -> v
        null -> defaultValue
        else -> v.toString().toBooleanStrictOrNull() ?: defaultValue
    }

    override fun getInt(key: String, defaultValue: Int): Int = when (val v = values[key]) {
        is Number -> v.toInt()
        null -> defaultValue
        else -> v.toString().toDoubleOrNull()?.toInt() ?: defaultValue
    }

    override fun getFloat(key: String, defaultValue: Float): Float = when (val v = values[key]) {
        is Number -> v.toFloat()
        null -> defaultValue
        else -> v.toString().toFloatOrNull() ?: defaultValue
    }

    @Suppress("UNCHECKED_CAST")
    override fun getMap(key: String): Map<String, Any>? = values[key] as? Map<String, Any>
}
