package org.lansaza.lib.content.model

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Xml
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * An icon given as SVG text. [load] parses the viewBox and each `<path>` element with its fill,
 * opacity and stroke; the paths are parsed on first use when [load] was not called.
 */
class SvgIcon(val source: String) {

    /**
     * Icons are told apart by their text, so the same SVG set twice is one icon.
     */
    val key: String
        get() = source

    var viewBox: RectF = RectF(0f, 0f, DEFAULT_SIZE, DEFAULT_SIZE)
        private set

    private var loadedPaths: List<SvgPath>? = null

    val paths: List<SvgPath>
        get() = loadedPaths ?: load().let { loadedPaths!! }

    /**
     * One drawable path: a null color or alpha leaves the view's paint as it is.
     */
    class SvgPath(
        val path: Path,
        val color: Int?,
        val alpha: Float?,
        val strokeWidth: Float,
        val strokeCap: Paint.Cap,
        val strokeJoin: Paint.Join
    )

    /**
     * Parses the SVG text. Text that does not parse gives an icon without paths.
     */
    fun load() {
        val result = ArrayList<SvgPath>()
        try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(source))
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "svg" -> readViewBox(parser)
                        "path" -> readPath(parser)?.let { result.add(it) }
                    }
                }
                event = parser.next()
            }
        } catch (e: Exception) {
            // Keeps the paths read before the error
        }
        loadedPaths = result
    }

    private fun readViewBox(parser: XmlPullParser) {
        val box = parser.getAttributeValue(null, "viewBox")
            ?.trim()
            ?.split(Regex("[\\s,]+"))
            ?.mapNotNull { it.toFloatOrNull() }
        if (box != null && box.size == 4 && box[2] > 0f && box[3] > 0f) {
            viewBox = RectF(box[0], box[1], box[0] + box[2], box[1] + box[3])
            return
        }
        val width = parser.getAttributeValue(null, "width")?.let { parseNumber(it) }
        val height = parser.getAttributeValue(null, "height")?.let { parseNumber(it) }
        if (width != null && height != null && width > 0f && height > 0f) {
            viewBox = RectF(0f, 0f, width, height)
        }
    }

    private fun readPath(parser: XmlPullParser): SvgPath? {
        val data = parser.getAttributeValue(null, "d") ?: return null
        val path = PathParser.createPathFromPathData(data) ?: return null
        val fill = parser.getAttributeValue(null, "fill")
        val opacity = parser.getAttributeValue(null, "fill-opacity")
            ?: parser.getAttributeValue(null, "opacity")
        return SvgPath(
            path,
            fill?.let { parseColor(it) },
            opacity?.let { parseNumber(it) },
            parser.getAttributeValue(null, "stroke-width")?.let { parseNumber(it) } ?: 0f,
            when (parser.getAttributeValue(null, "stroke-linecap")) {
                "round" -> Paint.Cap.ROUND
                "square" -> Paint.Cap.SQUARE
                else -> Paint.Cap.BUTT
            },
            when (parser.getAttributeValue(null, "stroke-linejoin")) {
                "round" -> Paint.Join.ROUND
                "bevel" -> Paint.Join.BEVEL
                else -> Paint.Join.MITER
            }
        )
    }

    private fun parseNumber(value: String): Float? =
        Regex("^-?[0-9]*\\.?[0-9]+").find(value.trim())?.value?.toFloatOrNull()

    /**
     * "none" and colors Android can't read give null, so the path keeps the view's color.
     */
    private fun parseColor(value: String): Int? {
        val color = value.trim()
        if (color.equals("none", true) || color.equals("currentColor", true)) {
            return null
        }
        // #rgb is widened to #rrggbb, which Color.parseColor reads
        val full = if (color.length == 4 && color.startsWith("#")) {
            "#" + color.substring(1).map { "$it$it" }.joinToString("")
        } else color
        return try {
            Color.parseColor(full)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    companion object {
        private const val DEFAULT_SIZE = 24f

        /**
         * A filled circle in a 24x24 box, drawn while the real icon is not loaded.
         */
        @JvmStatic
        fun placeholder(): SvgIcon = SvgIcon(
            "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 24 24\">" +
                "<path d=\"M12,2A10,10 0 1,0 12,22A10,10 0 1,0 12,2Z\"/></svg>"
        ).apply { load() }
    }
}
