/*
 * Builds IconData, which is a recorded Picture plus its bounds and a resolved color map, from
 * either SVG text or a single typeface glyph. For SVG, fromSvg first runs configureSvg, which
 * rewrites every fill and stroke through resolveColor and the IconConfiguration, then renders the
 * result with AndroidSVG. If any step throws, it falls back to svgPathsToPicture, which draws only
 * path elements itself. For fonts, fromTypeface turns one glyph into a path and centers it in a
 * square picture. The companion also exposes a lazily loaded sample map from IconifyIconList.
 */
package org.lansaza.feature.icons

import android.graphics.Color
import android.graphics.Picture
import android.graphics.RectF
import android.graphics.Typeface
import androidx.annotation.Keep
import androidx.core.graphics.toColor
import com.caverock.androidsvg.SVG
import java.io.ByteArrayInputStream
import java.io.StringReader
import org.lansaza.feature.icons.iconify.model.IconifyIconList
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

/**
 * Raw icon data regardless of the source
 */
@Keep
data class IconData private constructor(
    val pack: String,
    val name: String,
    val picture: Picture,
    val box: RectF,
    // Map of color keys to resolved hex colors.
    // Key meanings:
    // - Vector (SVG): resolved fill/stroke colors — key is original source color
    //   (e.g. "#fff000") or "currentColor" for CSS keyword fills.
    // - Raster (font): key "currentColor" mapped to the configured fill color.
    val colorMap: Map<String, String>,
    // Underlying data of the object in the same format as pack, for example the SVG data
    val data: String? = null,
) {
    /**
     * Display form of name with underscores turned into spaces, so "arrow_left" gives "arrow
     * left".
     */
    val label: String = name.replace("_", " ")

    companion object {

        // Loaded on the first getSampleIcons call rather than when the companion is initialized,
        // and every later call returns the same map.
        private val sample by lazy {
            IconifyIconList.getInstance().iconsMap
        }

        // Multiplies only the HSV saturation of color, so 0.5 turns an S of 1.0 into 0.5 and 0
        // gives a gray; the result is opaque because HSVToColor without an alpha argument sets
        // alpha to 255.
        private fun scaleSaturation(
            color: Int,
            saturation: Float,
        ): Int {
            if (saturation == 1f) return color
            val hsv = FloatArray(3)
            android.graphics.Color.colorToHSV(color, hsv)
            hsv[1] *= saturation
            return android.graphics.Color.HSVToColor(hsv)
        }

        // Fallback renderer for icons AndroidSVG cannot parse: it reads only the viewBox and the
        // d, fill, stroke and stroke-width attributes of path elements, and ignores groups,
        // transforms and all other shapes.
        private fun svgPathsToPicture(svg: String): Picture {
            val picture = Picture()
            val paint =
                android.graphics.Paint().apply {
                    isAntiAlias = true
                    style = android.graphics.Paint.Style.FILL
                }

            try {
                // Parse the SVG XML to extract paths directly
                val documentBuilderFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance()
                val documentBuilder = documentBuilderFactory.newDocumentBuilder()

                val bytes = StringReader(svg).readText().toByteArray(Charsets.UTF_8)
                val document = documentBuilder.parse(ByteArrayInputStream(bytes))

                // Get viewBox attribute
                val svgElement = document.getElementsByTagName("svg").item(0) as org.w3c.dom.Element
                // The viewBox is split on single spaces and any non-numeric part becomes 0; the
                // third and fourth values size the recording, so fewer than four parts throw and
                // end up in the catch below.
                val viewBox = svgElement.getAttribute("viewBox").split(" ")
                val viewBoxValues = viewBox.map { it.toFloatOrNull() ?: 0f }

                // Begin recording
                val canvas = picture.beginRecording(viewBoxValues[2].toInt(), viewBoxValues[3].toInt())

                // Find all path elements
                val pathElements = document.getElementsByTagName("path")
                for (i in 0 until pathElements.length) {
                    val pathElement = pathElements.item(i) as org.w3c.dom.Element
                    val pathData = pathElement.getAttribute("d")

                    // A path with neither a fill nor a stroke attribute is not drawn at all, and a
                    // path with both is drawn twice, fill first.
                    if (pathData.isNotEmpty()) {
                        // Convert SVG path data to Android Path
                        val path = androidx.core.graphics.PathParser.createPathFromPathData(pathData)

                        // Get fill color if any
                        if (pathElement.hasAttribute("fill")) {
                            val fillColor = pathElement.getAttribute("fill")
                            // Only hex values are parsed; keywords such as currentColor or named
                            // colors are drawn in white.
                            paint.color =
                                if (fillColor.isNotEmpty() && fillColor.startsWith("#")) {
                                    android.graphics.Color.parseColor(fillColor)
                                } else {
                                    Color.WHITE
                                }
                            paint.style = android.graphics.Paint.Style.FILL
                            AppLogger.debug(
                                getTypeName(),
                                "Drawing path with fill: $fillColor ${paint.color.toColor()}",
                            )
                            canvas.drawPath(path, paint)
                        }

                        // Get stroke color if any
                        if (pathElement.hasAttribute("stroke")) {
                            val strokeColor = pathElement.getAttribute("stroke")
                            paint.color =
                                if (strokeColor.isNotEmpty() && strokeColor.startsWith("#")) {
                                    android.graphics.Color.parseColor(strokeColor)
                                } else {
                                    Color.WHITE
                                }
                            paint.style = android.graphics.Paint.Style.STROKE
                            // strokeWidth is set on the shared paint and keeps its value until the
                            // next stroked path sets it again; fills ignore it because they use
                            // FILL style.
                            paint.strokeWidth = pathElement.getAttribute("stroke-width").toFloatOrNull() ?: 1f
                            AppLogger.debug(
                                getTypeName(),
                                "Drawing path with stroke: $strokeColor ${paint.color.toColor()}",
                            )
                            canvas.drawPath(path, paint)
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(getTypeName(), "Error parsing paths from SVG: ${e.message}")
            } finally {
                picture.endRecording()
            }

            return picture
        }

        // Shared SVG color resolution. Maps a source color value to a resolved hex,
        // applying the token system (currentColor/defaultColor/none/custom color list)
        // before saturation is applied. index is used for custom color cycling.
        private fun resolveColor(
            colorKey: String,
            configuration: IconConfiguration,
            index: Int,
        ): String {
            // With a non-empty custom palette, every non-token key is replaced by a palette entry
            // chosen by index and the source color is ignored: index 1 picks the first entry, and
            // with two colors index 3 wraps back to the first. Without a palette, the key is
            // parsed as a color, and an unparseable key falls back to defaultColor.
            val baseColor =
                when (colorKey) {
                    "currentColor", "defaultColor" -> configuration.defaultColor
                    "none" -> android.graphics.Color.TRANSPARENT
                    else ->
                        try {
                            if (configuration.colors.isNotEmpty()) {
                                configuration.colors[(index - 1) % configuration.colors.size].toInt()
                            } else {
                                android.graphics.Color.parseColor(colorKey)
                            }
                        } catch (_: Exception) {
                            configuration.defaultColor
                        }
                }
            val finalColor =
                if (configuration.saturation != 1f) {
                    val hsv = FloatArray(3)
                    android.graphics.Color.colorToHSV(baseColor, hsv)
                    hsv[1] = hsv[1] * configuration.saturation
                    android.graphics.Color.HSVToColor(hsv)
                } else {
                    baseColor
                }
            // The mask drops alpha, so 0xFF336699 is written as "#336699".
            return "#%06X".format(0xFFFFFF and finalColor)
        }

        // Same formatting as the last step of resolveColor, but with no token lookup or
        // saturation.
        private fun colorToHex(color: Int): String = "#%06X".format(0xFFFFFF and color)

        // Result of configureSvg: the rewritten SVG markup and the map from source key to hex that
        // was built while rewriting it.
        data class ConfiguredSVG(
            val svg: String,
            val colorMap: Map<String, String>,
        )

        // Resolves the fill/stroke color of every element through the color-token system
        // (currentColor/defaultColor/none/named colors, plus saturation) and returns the
        // rewritten SVG together with the resulting color map.
        fun configureSvg(
            svg: String,
            configuration: IconConfiguration,
        ): ConfiguredSVG {
            val documentBuilderFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance()
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val bytes = StringReader(svg).readText().toByteArray(Charsets.UTF_8)
            val document = documentBuilder.parse(ByteArrayInputStream(bytes))
            // The wildcard selects every element in document order, including the root svg
            // element.
            val elements = document.getElementsByTagName("*")

            // Seeding currentColor first makes colorMap.size start at 1, so the first new key is
            // resolved with index 1 and gets the first custom palette color; the map keeps
            // insertion order.
            val colorMap = mutableMapOf("currentColor" to resolveColor("currentColor", configuration, 0))

            for (i in 0 until elements.length) {
                val element = elements.item(i) as org.w3c.dom.Element
                for (colorAttr in listOf("fill", "stroke")) {
                    // Explicit none values are left untouched and never enter the map.
                    if (!element.hasAttribute(colorAttr) || element.getAttribute(colorAttr) == "none") continue
                    val colorKey = element.getAttribute(colorAttr)
                    // Each distinct source value is resolved once and then reused, so all elements
                    // sharing, for example, "#fff000" get the same output color and the same
                    // palette slot.
                    val hexColor = colorMap[colorKey] ?: resolveColor(colorKey, configuration, colorMap.size).also {
                        colorMap[colorKey] = it
                    }
                    element.setAttribute(colorAttr, hexColor)
                }
            }

            // Serializes the changed DOM back to a string; parse and transform errors propagate to
            // the caller, and fromSvg catches them.
            val transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
            val source = javax.xml.transform.dom.DOMSource(document)
            val writer = java.io.StringWriter()
            val result = javax.xml.transform.stream.StreamResult(writer)
            transformer.transform(source, result)
            return ConfiguredSVG(result.writer.toString(), colorMap)
        }

        fun fromSvg(
            pack: String,
            name: String,
            configuration: IconConfiguration,
            svg: String,
        ): IconData =
            try {
                val configuredSvg = configureSvg(svg, configuration)
                // The recorded picture's width and height become the box below.
                val picture = SVG.getFromString(configuredSvg.svg).renderToPicture()
                // data keeps the input SVG, not the rewritten one.
                IconData(
                    pack,
                    name,
                    picture,
                    RectF(0f, 0f, picture.width.toFloat(), picture.height.toFloat()),
                    configuredSvg.colorMap,
                    svg,
                )
            } catch (e: Exception) {
                // In this fallback the configuration colors are not applied to the drawing, and
                // the map reports only the default color, under the defaultColor key.
                AppLogger.warnWithException(getTypeName(), "Using paths since SVG parsing failed", e)
                val picture = svgPathsToPicture(svg)
                IconData(
                    pack,
                    name,
                    picture,
                    RectF(0f, 0f, picture.width.toFloat(), picture.height.toFloat()),
                    mapOf("defaultColor" to colorToHex(configuration.defaultColor)),
                    svg,
                )
            }

        fun fromTypeface(
            pack: String,
            name: String,
            configuration: IconConfiguration,
            typeface: Typeface,
            ch: Char,
        ): IconData {
            val paint =
                android.graphics
                    .Paint()
                    .apply {
                        isAntiAlias = true
                        this.typeface = typeface
                        style = android.graphics.Paint.Style.FILL
                        textAlign = android.graphics.Paint.Align.LEFT
                    }

            val path =
                android.graphics.Path().apply {
                    // The glyph is laid out with its baseline at y 0, so its bounds usually have a
                    // negative top.
                    paint.getTextPath(ch.toString(), 0, 1, 0f, 0f, this)
                }

            val boundingBox = RectF()
            path.computeBounds(boundingBox, true)

            val picture = Picture()
            val metrics = paint.fontMetrics
            // we use the descent and ascend in order to ensure a square box to make this compatible with SVG
            val dimension = metrics.descent - metrics.ascent
            // The recording size is truncated to whole pixels, while box keeps the float
            // dimension.
            val canvas = picture.beginRecording(dimension.toInt(), dimension.toInt())
            val fillColor = scaleSaturation(configuration.defaultColor, configuration.saturation)
            paint.color = fillColor
            // Centers the glyph bounds in the square: with dimension 100 and bounds left 5, top
            // -80, width 60 and height 70, xTranslate is (100 - 60) / 2 - 5 = 15 and yTranslate is
            // (100 - 70) / 2 + 80 = 95.
            val xTranslate: Float = (dimension - boundingBox.width()) / 2 - boundingBox.left
            val yTranslate: Float = (dimension - boundingBox.height()) / 2 - boundingBox.top
            canvas.translate(xTranslate, yTranslate)
            canvas.drawPath(path, paint)
            picture.endRecording()

            // Glyph icons carry no data string, and their map has only currentColor, set to the
            // saturation-adjusted fill.
            return IconData(pack, name, picture, RectF(0f, 0f, dimension, dimension), mapOf("currentColor" to colorToHex(fillColor)))
        }

        // The first call triggers loading through IconifyIconList.
        fun getSampleIcons(): Map<String, org.lansaza.feature.icons.IconData> = sample
    }
}
