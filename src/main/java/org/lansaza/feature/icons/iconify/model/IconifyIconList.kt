package org.lansaza.feature.icons.iconify.model

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconData

/**
 * The iconify icon data answer ("prefix.json?icons=..."): SVG bodies by icon name, with the
 * default size of the set.
 */
@Keep
data class IconifyIconList(
    val prefix: String,
    @SerializedName("icons") val iconBodies: Map<String, IconifyIcon>? = null,
    val width: Int? = null,
    val height: Int? = null,
) {
    @Keep
    data class IconifyIcon(
        val body: String,
        val width: Int? = null,
        val height: Int? = null,
    )

    fun getIcons(): Map<String, IconifyIcon> = iconBodies ?: emptyMap()

    fun toSvg(icon: IconifyIcon): String {
        val w = icon.width ?: width ?: 16
        val h = icon.height ?: height ?: 16
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"$w\" height=\"$h\" viewBox=\"0 0 $w $h\">${icon.body}</svg>"
    }

    fun getIcons(configuration: IconConfiguration): List<IconData> =
        getIcons().map { (name, icon) -> IconData.fromSvg(prefix, name, configuration, toSvg(icon)) }

    /**
     * The icons as data with the default configuration, by name.
     */
    val iconsMap: Map<String, IconData>
        get() = getIcons(IconConfiguration()).associateBy { it.name }

    companion object {
        // Sample shapes shown in previews, in the API's own format.
        private const val SAMPLE_JSON =
            "{\"prefix\":\"sample\",\"width\":24,\"height\":24,\"icons\":{" +
                "\"square\":{\"body\":\"<path fill=\\\"currentColor\\\" d=\\\"M4 4h16v16H4z\\\"/>\"}," +
                "\"circle\":{\"body\":\"<circle fill=\\\"currentColor\\\" cx=\\\"12\\\" cy=\\\"12\\\" r=\\\"8\\\"/>\"}}}"

        private val sample by lazy { Gson().fromJson(SAMPLE_JSON, IconifyIconList::class.java) }

        @JvmStatic
        fun getInstance(): IconifyIconList = sample
    }
}
