/*
 * Loads a named icon set from a JSON description file and a font file, keeping icons in a map
 * keyed by name in the order they were parsed. Name lookups fall back to the set's first icon, and
 * a set with no icons falls back to the shared built-in default set. fromFiles streams the JSON
 * and reads only name and code from each icon's properties object.
 */
package org.lansaza.feature.icons.icomoon.model

import android.graphics.Typeface
import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import app.iconset.DefaultFontIconSet
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import org.lansaza.lib.extensions.getTypeName

@Keep
open class FontIconSet(private val mName: String, private val mTypeface: Typeface) {
    /**
     * LinkedHashMap keeps insertion order, which makes the first parsed icon the default. A later
     * icon with the same name replaces the earlier value but keeps the earlier position.
     */
    private val mIconsMap: MutableMap<String, FontIcon> = LinkedHashMap()

    private fun add(icon: FontIcon) {
        // An icon whose properties had no name key still has a null name and is dropped here.
        icon.name?.let { mIconsMap.put(it, icon) }
    }

    open fun getIcon(iconName: String?): FontIcon? {
        // Null, empty and unknown names all return the default icon. The lookup is exact and
        // stored keys are lowercased, so a mixed-case name also falls back.
        return if (!TextUtils.isEmpty(iconName) && mIconsMap.containsKey(iconName)) {
            mIconsMap[iconName]
        } else getDefaultIcon()
    }

    open fun getDefaultIcon(): FontIcon? {
        if (mIconsMap.isNotEmpty()) {
            return getIcons().iterator().next()
        }
        return DEFAULT.getDefaultIcon()
    }

    open fun getIcons(): Collection<FontIcon> {
        return Collections.unmodifiableCollection(mIconsMap.values)
    }

    val typeface: Typeface
        get() = mTypeface

    val name: String
        get() = mName

    val count: Int
        get() = mIconsMap.size

    val label: String
        get() {
            val title = name.lowercase(Locale.ROOT)
            return if (title.isNotEmpty())
                title.substring(0, 1).uppercase(Locale.ROOT) + title.substring(1)
            else title
        }

    companion object {
        /**
         * Shared fallback set whose default icon is returned when a set has no icons.
         */
        private val DEFAULT : FontIconSet = DefaultFontIconSet()

        /**
         * A set with no icons on the default typeface; its default icon is the built-in one
         */
        fun empty(): FontIconSet = FontIconSet("", Typeface.DEFAULT)

        fun fromFiles(name: String, jsonFile: File?, fontFile: File?): FontIconSet {
            val startTime = System.currentTimeMillis()
            val typeface = Typeface.createFromFile(fontFile)
            val set = FontIconSet(name, typeface!!)
            // The parser expects a root object whose icons array holds objects, each with a
            // properties object; leniency relaxes JSON syntax but not this structure.
            JsonReader(BufferedReader(InputStreamReader(FileInputStream(jsonFile)))).use { reader ->
                reader.strictness = Strictness.LENIENT
                reader.beginObject()
                while (reader.hasNext()) {
                    if ("icons" == reader.nextName()) {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val icon = FontIcon()
                            reader.beginObject()
                            while (reader.hasNext()) {
                                if ("properties" == reader.nextName()) {
                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        // Keys other than name and code are skipped along with
                                        // their nested values.
                                        when (reader.nextName()) {
                                            "name" -> icon.name = reader.nextString()
                                            "code" -> icon.code = reader.nextInt()
                                            else -> reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                } else {
                                    reader.skipValue()
                                }
                            }
                            reader.endObject()
                            // Each array entry is added once its object closes, even if it had no
                            // properties.
                            set.add(icon)
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
                reader.close()
            }
            // Load details gathered for a log message that is not emitted
            val loadTag = "${getTypeName()} ${set.name}"
            val loadTime = System.currentTimeMillis() - startTime
            return set
        }

        fun getDefault(): FontIconSet = DEFAULT
    }
}
