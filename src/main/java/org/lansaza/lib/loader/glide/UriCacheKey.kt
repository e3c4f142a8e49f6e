/*
 * Glide cache key built from a Uri, whose string form drives both disk-cache hashing and equality.
 */
package org.lansaza.lib.loader.glide

import android.net.Uri
import com.bumptech.glide.load.Key
import java.security.MessageDigest

class UriCacheKey(private val uri: Uri) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(toString().toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        // Any object whose toString matches counts as equal.
        return other?.toString() == toString()
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return uri.toString()
    }
}
