/*
 * Refers to an app resource through a URI whose scheme is res, whose authority is the package name
 * and whose path is the numeric resource id, and opens it as a raw stream from that package's
 * resources.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

class ResourceRef private constructor(val uri: Uri) {

    companion object {
        private const val SCHEME = "res"

        fun create(pkg: String, resourceId: Int): ResourceRef {
            val uri = Uri.Builder()
                .scheme(SCHEME)
                .authority(pkg)
                .path(resourceId.toString()).build()
            return ResourceRef(uri)
        }

        fun parse(uri: String): ResourceRef {
            return ResourceRef(Uri.parse(uri))
        }

        /**
         * Any exception thrown while parsing, such as on null, gives false.
         */
        fun isResourceUri(uri: String?): Boolean = try {
            Uri.parse(uri).scheme == SCHEME
        } catch (e: Exception) {
            false
        }
    }

    val packageName: String by lazy {
        uri.authority!!
    }
    /**
     * Takes the last path segment as the id, so create(pkg, 42) yields 42; a missing or
     * non-numeric segment gives 0.
     */
    val resourceId: Int by lazy {
        return@lazy uri.path
            ?.substringAfterLast("/")
            ?.toIntOrNull()
            ?: 0
    }

    @Throws(IOException::class)
    fun openStream(context: Context): InputStream {
        val pm = context.packageManager

        // Id 0 marks a reference that could not be parsed, and it is rejected before any package
        // lookup.
        if (resourceId == 0) throw IOException("invalid resource ID")

        val resources = pm.getResourcesForApplication(packageName)
        return resources.openRawResource(resourceId)
    }

    override fun equals(other: Any?): Boolean {
        return (other as? ResourceRef)?.uri == uri
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return uri.toString()
    }
}
