package org.lansaza.lib.extensions

import com.jayway.jsonpath.ReadContext
import org.lansaza.lib.ApiUtils

/**
 * Extension function to read a value from a JSONPath context and format it as a string.
 * It handles String, List, and other object types, returning a sensible string representation.
 *
 * @param query The JSONPath query string.
 * @return A string representation of the extracted value.
 */
fun ReadContext.readJsonPathString(query: String): String {
    // Reading is capped at one match.
    return when (val value = this.limit(1).read<Any>(query)) {
        is String -> value
        is List<*> -> {
            // A one-element list is unwrapped, so [5] gives "5". Larger lists keep their brackets,
            // and an empty list gives an empty string.
            when {
                value.size == 1 -> value[0].toString()
                value.size > 1 -> value.toString()
                else -> ""
            }
        }
        else -> ApiUtils.getGson().toJson(value)
    }
}
