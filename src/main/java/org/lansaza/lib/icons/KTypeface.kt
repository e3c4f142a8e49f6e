/*
 * Implements the Iconics ITypeface contract as a singleton for a one-glyph icon font. The Icon
 * enum supplies each icon's name and character, and characterMap is built from it lazily on first
 * access. getTypeface loads the font file from the app's assets and keeps it for later calls.
 * getIcon resolves keys through Icon.valueOf, so a key must match an enum constant name exactly.
 */
package org.lansaza.lib.icons

import android.content.Context
import android.graphics.Typeface
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface
import java.util.LinkedList

/**
 * Icon Font handler
 */
object KTypeface : ITypeface {

    /**
     * Built on first use, so getIconCount and getCharacters both read this same map instance,
     * keyed by enum constant name.
     */
    private val characterMap: HashMap<String, Char> by lazy {
        createCharacters()
    }

    private fun createCharacters(): HashMap<String, Char> {
        val hashMap = HashMap<String, Char>()
        // There is one entry per enum constant. With only kst_logo the map holds "kst_logo" to
        // 'K', and getIconCount returns 1.
        for (icon in Icon.values()) {
            hashMap[icon.name] = icon.character
        }
        return hashMap
    }

    override fun getFontName(): String = "Northwind Icons"

    override fun getVersion(): String = "1.0.0"

    override fun getIconCount(): Int = characterMap.size

    override fun getCharacters(): HashMap<String, Char> = characterMap

    override fun getIcons(): Collection<String> {
        val result = LinkedList<String>()
        // Builds a new list on every call, in enum declaration order.
        Icon.values().forEach { result.add(it.name) }
        return result
    }

    override fun getMappingPrefix(): String = "kst"

    override fun getAuthor(): String = "Northwind Labs"

    override fun getUrl(): String = "https://northwind.example/"

    override fun getDescription(): String = "Northwind Icon Fonts"

    override fun getLicense(): String = "Northwind License"

    override fun getLicenseUrl(): String = "https://northwind.example/license"

    private var cachedTypeface: Typeface? = null

    private const val FONT_FILE = "kustom-font-v1.0.0.ttf"

    override fun getIcon(key: String): IIcon {
        // valueOf throws IllegalArgumentException for a key that names no constant.
        return Icon.valueOf(key)
    }

    /**
     * Get the typeface as we need it
     */
    override fun getTypeface(context: Context): Typeface {
        if (cachedTypeface == null) {
            try {
                cachedTypeface = Typeface.createFromAsset(context.assets, "iconics/$FONT_FILE")
            } catch (e: Exception) {
                // A failed load is not cached, so the next call tries the asset again.
                return Typeface.DEFAULT
            }

        }
        return cachedTypeface!!
    }

    /**
     * Icons available in the font
     */
    enum class Icon (internal var character: Char) : IIcon {
        kst_logo('K');

        override fun getCharacter(): Char = character

        /**
         * Wraps the name in braces, for example "{kst_logo}".
         */
        override fun getFormattedName(): String = "{${this.name}}"

        override fun getName(): String = name

        override fun getTypeface(): ITypeface = KTypeface
    }

}
