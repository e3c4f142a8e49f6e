package org.lansaza.api.preset

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * A preset's metadata, stored under "preset_info" in the preset JSON. Fields missing from the
 * JSON keep their defaults (version 0, size 0 x 0, one screen each way).
 */
data class PresetInfo @JvmOverloads constructor(
    @SerializedName("title") val title: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("author") val author: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("archive") val archiveId: String = "",
    @SerializedName("width") val width: Int = 0,
    @SerializedName("height") val height: Int = 0,
    @SerializedName("xscreens") val xScreens: Int = 1,
    @SerializedName("yscreens") val yScreens: Int = 1,
    @SerializedName("locked") val isLocked: Boolean = false,
    @SerializedName("version") val version: Int = 0,
    @SerializedName("release") val versionCode: Int = 0,
    @SerializedName("flags") val flags: Int = 0,
    @SerializedName("features") val features: Int = 0,
    @SerializedName("name") val name: String = "",
) {

    /** The archive this preset came from (a kfile or URL string), empty when none. */
    fun getArchivePath(): String = archiveId

    fun getArchiveUrl(): String = archiveId

    fun withSize(width: Int, height: Int): PresetInfo = copy(width = width, height = height)

    fun withVersion(version: Int): PresetInfo = copy(version = version)

    /**
     * Reads the info of a preset stream (the preset JSON). Only "preset_info" is parsed; the
     * rest, such as a large preset_root, is skipped.
     */
    class Builder(private val stream: InputStream) {
        fun build(): PresetInfo = fromStream(stream) ?: PresetInfo()
    }

    companion object {
        private const val PRESET_INFO_KEY = "preset_info"
        private val gson = Gson()

        /** Null for null, empty or malformed JSON. */
        @JvmStatic
        fun fromJson(json: String?): PresetInfo? {
            if (json.isNullOrEmpty()) return null
            return try {
                gson.fromJson(json, PresetInfo::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }

        /**
         * Reads "preset_info" from a preset JSON stream, or null when the stream has none or is
         * not JSON. The stream is left open.
         */
        @JvmStatic
        fun fromStream(stream: InputStream): PresetInfo? {
            return try {
                val reader = JsonReader(InputStreamReader(stream, Charsets.UTF_8))
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == PRESET_INFO_KEY) {
                        return gson.fromJson(reader, PresetInfo::class.java)
                    }
                    reader.skipValue()
                }
                null
            } catch (e: IOException) {
                null
            } catch (e: IllegalStateException) {
                null
            } catch (e: JsonParseException) {
                null
            }
        }
    }
}
