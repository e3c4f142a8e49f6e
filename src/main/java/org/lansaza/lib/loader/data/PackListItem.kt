/*
 * List item for one content pack, titled by the pack's name and compared and hashed by the pack
 * itself.
 */
package org.lansaza.lib.loader.data

import android.content.Context

class PackListItem(val pack: ContentPack) : LoaderItemBase() {

    override fun resolveTitle(context: Context): String {
        return pack.getName(context)
    }

    override fun equals(other: Any?): Boolean {
        return (other as? PackListItem)?.pack == pack
    }

    override fun hashCode(): Int {
        return pack.hashCode()
    }
}
