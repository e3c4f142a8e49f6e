/*
 * Builds and parses res-scheme Uris that name a package and a resource id, and opens that raw
 * resource through the package's Resources. Equality, hashing and text form all come from the
 * wrapped Uri.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import java.io.IOException
import java.io.InputStream

/**
 * A wrapper to resolve resource Uris taking into account that this might get resources
 * from other packages.
 */
class ResourceUri private constructor(val uri: Uri) {

    companion object FACTORY {
        private const val SCHEME = "res"

        fun forResource(pkg: String, id: Int): ResourceUri {
            val uri = Uri.Builder()
                .scheme(SCHEME)
                .authority(pkg)
                .path(id.toString())
                .build()
            return ResourceUri(uri)
        }

        fun parse(uri: String): ResourceUri {
            return ResourceUri(Uri.parse(uri))
        }

        /**
         * A null or unparsable string yields false, because any exception from parsing is caught.
         */
        fun isResourceUri(str: String?): Boolean {
            return try {
                Uri.parse(str).scheme == SCHEME
            } catch (e: Exception) {
                false
            }
        }
    }

    val packageName by lazy { uri.authority!! }
    /**
     * The last path segment becomes the id: /42 gives 42, while a missing path or /abc gives 0.
     */
    val resourceId by lazy { uri.path?.substringAfterLast("/")?.toIntOrNull() ?: 0 }

    @Throws(IOException::class)
    fun openStream(context: Context): InputStream {
        val pm = context.packageManager
        // Zero stands for an unparsable id, so it is rejected before any package lookup.
        if (resourceId == 0) {
            throw IOException("invalid resource ID")
        }
        // If the package is not installed, getResourcesForApplication throws
        // NameNotFoundException.
        val resources: Resources = pm.getResourcesForApplication(packageName)
        return resources.openRawResource(resourceId)
    }

    override fun equals(other: Any?): Boolean {
        return (other as? ResourceUri)?.uri == uri
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return uri.toString()
    }
}
