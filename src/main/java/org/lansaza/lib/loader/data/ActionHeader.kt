package org.lansaza.lib.loader.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A header containing a list of buttons which trigger actions.
 */
class ActionHeader(
    val buttons: List<ActionHeaderEntryButton>,
    val columns: Int = 2,
) : LoaderEntry {

    /**
     * Data class, so buttons with the same id, title and icon compare equal.
     */
    data class ActionHeaderEntryButton(
        val id: String,
        @StringRes val titleRes: Int,
        @DrawableRes val iconRes: Int? = null,
    )

}
