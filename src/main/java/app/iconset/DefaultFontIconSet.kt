/*
 * Supplies a fallback icon set on the default typeface holding one icon, named unknown with code
 * '?'; every lookup, null or any name included, returns that icon.
 */
package app.iconset

import android.graphics.Typeface
import org.lansaza.feature.icons.icomoon.model.FontIcon
import org.lansaza.feature.icons.icomoon.model.FontIconSet
import java.util.LinkedList

class DefaultFontIconSet : FontIconSet("Default", Typeface.DEFAULT) {

    private val icons = LinkedList<FontIcon>()

    init {
        val icon = FontIcon()

        icon.name = "unknown"
        icon.code = '?'.code

        icons.add(icon)
    }

    override fun getIcons(): List<FontIcon> = icons

    override fun getDefaultIcon(): FontIcon = icons[0]

    override fun getIcon(name: String?): FontIcon = getDefaultIcon()
}
