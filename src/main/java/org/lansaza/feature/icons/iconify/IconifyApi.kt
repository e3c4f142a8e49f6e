/*
 * Retrofit declarations of the iconify endpoints: each is a suspending call whose JSON answer is
 * read into the model classes.
 */
package org.lansaza.feature.icons.iconify

import org.lansaza.feature.icons.iconify.model.IconifyCollection
import org.lansaza.feature.icons.iconify.model.IconifyCollectionIcons
import org.lansaza.feature.icons.iconify.model.IconifyIconList
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The iconify API calls (base URL from RemoteConfig.getIconifyBaseUrl).
 */
interface IconifyApi {
    /**
     * The answer is keyed by collection prefix, and IconifyCollection.toCollectionInfo takes that
     * key as the id.
     */
    @GET("collections")
    suspend fun getCollections(): Map<String, IconifyCollection>

    /**
     * Sends the prefix as a query parameter and gets back its icon names.
     */
    @GET("collection")
    suspend fun getCollectionIcons(@Query("prefix") prefix: String): IconifyCollectionIcons

    /**
     * The prefix fills the path, so prefix mdi requests mdi.json.
     */
    @GET("{prefix}.json")
    suspend fun getIconList(
        @Path("prefix") prefix: String,
        @Query("icons") icons: String,
    ): IconifyIconList
}
