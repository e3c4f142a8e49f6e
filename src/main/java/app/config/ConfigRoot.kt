/*
 * Top-level Gson-mapped configuration. Its constants, featured and keys sections are private and
 * read through getters that return an empty object or map when a section is missing.
 */
package app.config

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ConfigRoot(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("generated") val generated: Long = 0L,
    @SerializedName("constants") private val constantsOrNull: JsonElement? = null,
    @SerializedName("featured") private val featuredOrNull: Map<String, ConfigFeatured>? = null,
    @SerializedName("keys") private val keysOrNull: Map<String, String>? = null
) {
    fun getConstants(): JsonObject {
        // A constants value that is JSON but not an object also yields an empty object.
        return constantsOrNull as? JsonObject ?: JsonObject()
    }

    fun getFeatured(): Map<String, ConfigFeatured> {
        return featuredOrNull ?: mapOf()
    }

    fun getKeys(): Map<String, String> {
        return keysOrNull ?: mapOf()
    }
}
