package org.lansaza.lib.loader.data

import android.content.Context
import androidx.annotation.StringRes

/**
 * A simple class to provide text headers into lists
 */
data class TextHeaderEntry(
    @StringRes private val textRes: Int
) : LoaderItemBase() {

    /**
     * The string is resolved on each call from the given context's resources.
     */
    override fun resolveTitle(context: Context): String {
        return context.getString(textRes)
    }
}
