/*
 * Describes a featured-items list for one environment, deserialized by Gson with the list read
 * from the JSON key "entries". Each item turns its integer pro and valid fields into booleans and
 * orders non-pro items before pro ones.
 */
package app.config

import com.google.gson.annotations.SerializedName

data class ConfigFeatured(
    val env: String,
    @SerializedName("entries") val items: List<FeaturedItem>,
) {
    data class FeaturedItem(
        @SerializedName("pkg") val pkg: String? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("pro") private val pro: Int = 0,
        @SerializedName("banner") val banner: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("author") val author: String? = null,
        @SerializedName("devpage") val devpage: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("icon") val icon: String? = null,
        @SerializedName("valid") private val valid: Int = 0
    ) : Comparable<FeaturedItem> {

        val isPro: Boolean
            get() = pro > 0

        val isValid: Boolean
            get() = valid > 0

        override fun compareTo(other: FeaturedItem): Int {
            // pro items sort after non-pro items
            if (other.isPro != isPro) {
                return if (isPro) 1 else -1
            }
            // Items with the same pro flag compare equal, so a stable sort keeps their incoming
            // order.
            return 0
        }
    }
}
