/*
 * Wraps a "res" URI whose authority is a package name and whose path ends in a numeric resource
 * ID, and opens that raw resource from the package's resources. Instances come only from create or
 * parse, the ID and package are read lazily from the URI, and equality follows the URI.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.io.IOException
import java.io.InputStream

class ResStreamUri private constructor(val uri: Uri) {

    val resId by lazy {
        uri.path?.substringAfterLast("/")?.toIntOrNull() ?: 0
    }

    val packageName by lazy {
        // Throws if the parsed URI has no authority.
        uri.authority!!
    }

    @Throws(IOException::class, PackageManager.NameNotFoundException::class)
    fun openStream(context: Context): InputStream {
        val packageManager = context.packageManager
        // Zero is what resId yields when parsing fails.
        if (resId == 0) {
            throw IOException("invalid resource ID")
        }
        return packageManager.getResourcesForApplication(packageName).openRawResource(resId)
    }

    override fun equals(other: Any?): Boolean {
        (other as? ResStreamUri)?.let {
            return it.uri == uri
        }
        return false
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return uri.toString()
    }

    companion object {

        private const val SCHEME = "res"

        fun create(pkg: String, resId: Int): ResStreamUri {
            return ResStreamUri(Uri.Builder()
                    .scheme(SCHEME)
                    .authority(pkg)
                    .path("$resId")
                    .build())
        }

        fun parse(uri: String): ResStreamUri {
            return ResStreamUri(Uri.parse(uri))
        }

        fun isResUri(uri: String?): Boolean {
            // Any exception thrown while parsing counts as not a res URI.
            try {
                return Uri.parse(uri).scheme == SCHEME
            } catch (ignored: Exception) {
            }

            return false
        }
    }
}
