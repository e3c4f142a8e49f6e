/*
 * Inflates a card that holds a title line and a second text line, then applies the XML attributes
 * to them through its own public setters. Each setter looks up its child view (title, text or
 * card) by ID on every call and asserts it is non-null, so every setter relies on the inflate in
 * init having run first. The view's selected state is copied onto the card, so the card follows
 * the selection of the whole view.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.google.android.material.card.MaterialCardView
import resources.R.id as Id
import resources.R.layout as Layout
import resources.R.styleable as Styleable

class TwoLinesSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // Inflating must come before the attributes are applied, because every setter called below
        // looks up the inflated children.
        inflate(context, Layout.k_two_lines_selector_view, this)
        // The styled attributes are read once, and the typed array is recycled after the last
        // read. Color attributes that are not set come back as null, and the title and text color
        // setters then leave the colors from the layout in place.
        context.obtainStyledAttributes(attrs, Styleable.TwoLinesSelectorView, defStyleAttr, 0).apply {
            setTitle(getString(Styleable.TwoLinesSelectorView_selectorTitle))
            // Without the attribute, the title uses the large device-default appearance and the
            // text below uses the normal one.
            setTitleAppearance(getResourceId(Styleable.TwoLinesSelectorView_selectorTitleAppearance, android.R.style.TextAppearance_DeviceDefault_Large))
            setTitleColor(getColorStateList(Styleable.TwoLinesSelectorView_selectorTitleColor))
            setText(getString(Styleable.TwoLinesSelectorView_selectorText))
            setTextAppearance(getResourceId(Styleable.TwoLinesSelectorView_selectorTextAppearance, android.R.style.TextAppearance_DeviceDefault))
            setTextColor(getColorStateList(Styleable.TwoLinesSelectorView_selectorTextColor))
            setCornerRadius(getDimension(Styleable.TwoLinesSelectorView_selectorCornerRadius, 0f))
            // The stroke width defaults to 1 pixel and the corner radius to 0 when the attributes
            // are absent.
            setStrokeWidth(getDimensionPixelSize(Styleable.TwoLinesSelectorView_selectorStrokeWidth, 1))
            setStrokeColor(getColorStateList(Styleable.TwoLinesSelectorView_selectorStrokeColor))
            // This assignment goes through the overridden setSelected, so the card gets the
            // initial selected state as well.
            isSelected = getBoolean(Styleable.TwoLinesSelectorView_selectorSelected, false)
            recycle()
        }
    }

    fun setText(text: String?) = findViewById<TextView>(Id.selector_text)!!.setText(text)

    /**
     * This overload takes a string resource ID, while the one above takes literal text that may be
     * null.
     */
    fun setText(@StringRes textRes: Int) = findViewById<TextView>(Id.selector_text)!!.setText(textRes)

    fun setTitle(text: String?) =
        findViewById<TextView>(Id.selector_title)!!.setText(text)

    fun setTitle(@StringRes textRes: Int) =
        findViewById<TextView>(Id.selector_title)!!.setText(textRes)

    fun setTitleAppearance(@StyleRes styleRes: Int) {
        TextViewCompat.setTextAppearance(findViewById<TextView>(Id.selector_title)!!, styleRes)
    }
    /**
     * A null color is ignored, so the color the title already has stays in place.
     */
    fun setTitleColor(color: ColorStateList?) {
        if (color != null) {
            findViewById<TextView>(Id.selector_title)!!.setTextColor(color)
        }
    }

    fun setTextAppearance(@StyleRes styleRes: Int) {
        TextViewCompat.setTextAppearance(findViewById<TextView>(Id.selector_text)!!, styleRes)
    }
    fun setTextColor(color: ColorStateList?) {
        if (color != null) {
            findViewById<TextView>(Id.selector_text)!!.setTextColor(color)
        }
    }

    /**
     * Unlike the text color setters, this one passes the color to the card even when it is null.
     */
    fun setStrokeColor(color: ColorStateList?) {
        findViewById<MaterialCardView>(Id.selector_card)!!.setStrokeColor(color)
    }

    /**
     * The width is in pixels, matching the getDimensionPixelSize value used in init.
     */
    fun setStrokeWidth(width: Int) {
        findViewById<MaterialCardView>(Id.selector_card)!!.strokeWidth = width
    }

    /**
     * The frame's own state is updated first, then the same value is copied to the card.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        findViewById<MaterialCardView>(Id.selector_card)!!.isSelected = selected
    }

    fun setCornerRadius(radius: Float) {
        findViewById<MaterialCardView>(Id.selector_card)!!.radius = radius
    }

}
