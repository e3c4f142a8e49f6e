/*
 * Builds a list row by inflating a fixed layout into this FrameLayout, then copying a title, a
 * description, their text appearances and an icon from XML attributes onto the child views; each
 * value is applied only when its attribute is set.
 */
package org.lansaza.lib.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import n.d.h.b

class IconListItem(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * The styled attributes are recycled only after all three child views have been read, because
     * `also` passes the same array on to `recycle`.
     */
    init {
        // Attaching to this view lets `findViewById` below find the inflated children.
        LayoutInflater.from(context).inflate(b.k.k_icon_list_item, this, true)

        (context.obtainStyledAttributes(attrs, b.p.IconListItem))?.also { attributes ->
            findViewById<TextView>(b.h.list_item_title)?.apply {
                attributes.getString(b.p.IconListItem_title)?.let { text = it }
                // `getResourceId` returns -1 for an unset attribute, so `takeIf` skips
                // `setTextAppearance`.
                attributes.getResourceId(b.p.IconListItem_titleAppearance, -1).takeIf { it != -1 }?.let {
                    setTextAppearance(context, it)
                }
            }

            findViewById<TextView>(b.h.list_item_desc)?.apply {
                attributes.getString(b.p.IconListItem_desc)?.let { text = it }
                attributes.getResourceId(b.p.IconListItem_descAppearance, -1).takeIf { it != -1 }?.let {
                    setTextAppearance(context, it)
                }
            }

            findViewById<AppCompatImageView>(b.h.list_item_icon)?.apply {
                attributes.getResourceId(b.p.IconListItem_icon, -1).takeIf { it != -1 }?.let {
                    setImageResource(it)
                }
            }

        }?.recycle()
    }
}
