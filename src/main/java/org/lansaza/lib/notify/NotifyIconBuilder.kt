/*
 * Keeps the settings of one notification small icon and paints it into a bitmap the caller passes
 * in. The setters only store values and return the builder, so they chain, and draw reads them
 * all. Each draw builds a key from what would be painted and compares it with the last key drawn,
 * so an unchanged icon is not repainted.
 */
package org.lansaza.lib.notify

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.notification.engine.R

/**
 * Draws the small icon of a notification preset: the app logo, or the preset's icon text
 * (a formula) in its typeface. The text is evaluated again only when its flags change.
 */
internal class NotifyIconBuilder(private val kContext: KContext) {

    private val template = ExpressionTemplate(kContext)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER }
    private var icon = NotifyIcon.KUSTOM_ICON
    private var updateFlags = ContentFlags.NONE
    private var typeface: Typeface = Typeface.DEFAULT
    private var text = ""
    private var padding = 0f
    private var lineSpacing = 0f
    private var drawn: String? = null

    fun setIcon(icon: NotifyIcon) = apply { this.icon = icon }
    fun setUpdateFlags(flags: ContentFlags) = apply { updateFlags = flags }
    fun setTypeface(typeface: Typeface) = apply { this.typeface = typeface }
    fun setText(text: String) = apply { this.text = text }
    fun setPadding(padding: Float) = apply { this.padding = padding }
    fun setLineSpacing(lineSpacing: Float) = apply { this.lineSpacing = lineSpacing }

    /**
     * Draws into [bitmap]; true when the bitmap changed (first draw, new text, icon or font).
     */
    fun draw(bitmap: Bitmap): Boolean {
        val key = if (icon.hasCustomExpression) {
            // The template gets the text again when its source differs, nothing has been drawn
            // yet, or its variables meet the update flags; evaluate still runs on every call.
            if (template.source?.toString() != text || drawn == null || template.variables.intersects(updateFlags)) {
                template.setText(text)
            }
            "${template.evaluate()}|${typeface.hashCode()}|$padding|$lineSpacing"
        } else "${icon.name}|$padding"
        // drawn starts null, so the first call always paints.
        if (key == drawn) return false
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        // Padding is a percent of the width: 10 on a 96 px bitmap insets 9.6 px on each side.
        val pad = padding * bitmap.width / 100f
        if (!icon.hasCustomExpression) {
            ContextCompat.getDrawable(kContext.context, R.drawable.ic_logo)?.apply {
                setBounds(pad.toInt(), pad.toInt(), (bitmap.width - pad).toInt(), (bitmap.height - pad).toInt())
                draw(canvas)
            }
        } else {
            // Drops the three trailing key fields and rejoins the rest, so a '|' inside the text
            // survives: "a\nb|7|10.0|0.0" gives the lines a and b.
            val lines = key.split('|').dropLast(3).joinToString("|").split('\n')
            paint.typeface = typeface
            // The lines share the padded height: 96 px with 9.6 px padding and two lines gives
            // 38.4 px text.
            paint.textSize = (bitmap.height - 2 * pad) / lines.size
            val step = paint.textSize * (1 + lineSpacing / 100f)
            var y = (bitmap.height - step * (lines.size - 1)) / 2f - (paint.descent() + paint.ascent()) / 2f
            lines.forEach { canvas.drawText(it, bitmap.width / 2f, y, paint); y += step }
        }
        drawn = key
        return true
    }
}
