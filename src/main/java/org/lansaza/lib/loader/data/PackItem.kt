/*
 * Wraps a content pack as a loader item titled by the pack's name; equality and hashing follow the
 * pack.
 */
package org.lansaza.lib.loader.data

import android.content.Context

class PackItem(val pack: ContentPack) : LoaderItemBase() {
    override fun resolveTitle(context: Context): String {
        return pack.getName(context)
    }

    override fun equals(other: Any?): Boolean {
        return (other as? PackItem)?.pack == pack
    }

    override fun hashCode(): Int {
        return pack.hashCode()
    }
}
