/*
 * Top-level config shape for Gson: version and timestamp numbers, a raw JSON constants object, and
 * featured lists keyed by string.
 */
package app.remoteconfig

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ConfigRoot(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("generated") val generated: Long = 0L,
    @SerializedName("constants") val constants: JsonObject = JsonObject(),
    @SerializedName("featured") val featured: Map<String, ConfigFeatured> = emptyMap()
)
