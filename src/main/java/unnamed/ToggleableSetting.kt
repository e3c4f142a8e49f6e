package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Represents a toggleable setting in a bottom sheet.
 *
 * @property id A unique identifier for the setting.
 * @property titleResId A string resource ID representing the title of the setting.
 * @property iconResId A drawable resource ID representing the icon of the setting.
 * @property checked The current on/off state of the setting.
 */
data class ToggleableSetting(
    val id: String, // Unique ID for identifying the setting.
    @StringRes val titleResId: Int, // Localized string resource for the setting title.
    @DrawableRes val iconResId: Int, // Drawable resource for the setting icon.
    val checked: Boolean
)
