/*
 * A loader item whose resolved title is its fixed text; equality and hashing use only that text,
 * not title, flags or order.
 */
package org.lansaza.lib.loader.data

import android.content.Context

class MessageItem(
    private val text: String,
    val title: String,
    val enabled: Boolean = false,
    val visible: Boolean = true,
    val order: Int = 0,
) : LoaderItemBase() {

    override fun resolveTitle(context: Context): String = text

    override fun equals(other: Any?): Boolean {
        return (other as? MessageItem)?.let {
            it.text == text
        } ?: false
    }

    override fun hashCode(): Int = text.hashCode()
}
