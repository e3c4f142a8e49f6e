/*
 * Describes one featured list decoded with Gson: an environment label and its entries, each with
 * optional text fields and two integer flags read as booleans.
 */
package app.remoteconfig

import com.google.gson.annotations.SerializedName

data class ConfigFeatured(
    val env: String,
    @SerializedName("entries") val items: List<FeaturedItem>
) {

    data class FeaturedItem(
        @SerializedName("pkg")    val pkg: String? = null,
        @SerializedName("url")    val url: String? = null,
        @SerializedName("pro")    private val pro: Int = 0,
        @SerializedName("banner") val banner: String? = null,
        @SerializedName("title")  val title: String? = null,
        @SerializedName("author") val author: String? = null,
        @SerializedName("devpage") val devpage: String? = null,
        @SerializedName("desc")    val desc: String? = null,
        @SerializedName("icon")    val icon: String? = null,
        @SerializedName("valid")   private val valid: Int = 0
    ) : Comparable<FeaturedItem> {

        /**
         * Any positive value counts as pro; zero, a negative value or the default 0 does not.
         */
        val isPro: Boolean get() = pro > 0
        val isValid: Boolean get() = valid > 0

        /**
         * Equal flags return 0, so a stable sort such as Kotlin's sorted() keeps the feed order
         * within each group; [pro, plain] becomes [plain, pro].
         */
        override fun compareTo(other: FeaturedItem): Int =
            // Only the pro flag decides the order: pro items sort after the others
            if (other.isPro != isPro) if (isPro) 1 else -1 else 0
    }
}
