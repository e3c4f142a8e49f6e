/*
 * A card view that inflates a layout holding a title, a description, an icon and a switch, then
 * fills them from XML attributes at construction. The checked state is kept by the switch alone,
 * and Checkable calls go straight to it. Taps land on the inner content layout and pass through
 * onCardClick. That method does nothing while the card is inactive; otherwise it runs
 * onClickAction and then the card's own click listener. setActive and setCheckBox change how taps
 * behave, and the attribute values for both are applied in init.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.switchmaterial.SwitchMaterial
import mb.R.attr.selectableItemBackground
import mb.R.id.card_content
import mb.R.id.card_desc
import mb.R.id.card_icon
import mb.R.id.card_switch
import mb.R.id.card_text
import mb.R.layout.k_checkable_icon_action_card
import mb.R.styleable
import org.lansaza.lib.extensions.resolveThemeDrawable
import org.lansaza.lib.extensions.toDisplayText

class CheckableIconActionCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), Checkable {

    /**
     * Reads the title view on each access; the !! throws if the inflated layout has no view with
     * this id.
     */
    val title: CharSequence
        get() = findViewById<TextView>(card_text)!!.text

    val text: CharSequence
        get() = findViewById<TextView>(card_desc)!!.text

    val textMaxLines: Int
        get() = findViewById<TextView>(card_desc)!!.maxLines

    /**
     * Starts false and is only switched on near the end of init, after the switch mode is applied.
     */
    private var active: Boolean = false

    /**
     * Runs before the card's own OnClickListener on every active tap; setCheckBox(true) replaces
     * any value set earlier.
     */
    var onClickAction: (() -> Unit)? = null

    init {
        // Must run before every findViewById below, since the child views exist only after
        // inflation.
        inflate(context, k_checkable_icon_action_card, this)
        val ta = context.obtainStyledAttributes(attrs, styleable.CheckableIconActionCard)

        // Title setup
        findViewById<TextView?>(card_text)?.let {
            // -1 is used as the marker for an attribute that was not given, so the appearance is
            // applied only when one is present.
            ta.getResourceId(styleable.CheckableIconActionCard_cardTitleAppearance, -1)
                .takeIf { it != -1 }?.apply {
                    setTitleAppearance(this)
                }
            // A colour of 0 is treated as absent, so a fully transparent colour set in XML leaves
            // the theme colour in place.
            ta.getColor(styleable.CheckableIconActionCard_cardTitleColor, 0)
                .takeIf { it != 0 }?.run {
                    it.setTextColor(this)
                }

            ta.getString(styleable.CheckableIconActionCard_cardTitle)?.apply {
                it.text = toDisplayText()
            }
        }

        // Text setup
        findViewById<TextView?>(card_desc)?.let {
            ta.getResourceId(styleable.CheckableIconActionCard_cardTextAppearance, -1)
                .takeIf { it != -1 }?.apply {
                    setTextAppearance(this)
                }
            ta.getColor(styleable.CheckableIconActionCard_cardTextColor, 0)
                .takeIf { it != 0 }?.run {
                    it.setTextColor(this)
                }

            // Defaults to 3 lines when the attribute is missing.
            setTextMaxLines(ta.getInt(styleable.CheckableIconActionCard_cardTextMaxLines, 3))
            ta.getString(styleable.CheckableIconActionCard_cardText)?.apply {
                it.text = toDisplayText()
            }
        }

        // Icon setup
        findViewById<AppCompatImageView?>(card_icon)?.let {
            // The dimension comes back in pixels and toInt truncates it, so 24.7px becomes a 24px
            // square icon.
            ta.getDimension(styleable.CheckableIconActionCard_cardIconSize, 0f)
                .takeIf { it != 0f }
                ?.run {
                    val iconSize = toInt()
                    val lp = it.layoutParams
                    lp.width = iconSize
                    lp.height = iconSize
                    it.layoutParams = lp
                }

            ta.getResourceId(styleable.CheckableIconActionCard_cardIcon, -1)
                .takeIf { it != -1 }?.apply {
                    it.setImageResource(this)
                }

            ta.getColor(styleable.CheckableIconActionCard_cardIconColor, 0)
                .takeIf { it != 0 }?.run {
                    ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(this))
                }
        }

        // Check box setup
        if (ta.getInt(
                styleable.CheckableIconActionCard_cardMode,
                0
            ) == 1
        ) {
            setCheckBox(true)
        }
        // Sets the flag only, without changing clickability or background
        active = true
        // Active flag
        if (!ta.getBoolean(styleable.CheckableIconActionCard_cardActive, true)) {
            // Goes through setActive so that clickability, focusability and the content background
            // are cleared along with the flag.
            setActive(false)
        }
        // Checked flag
        if (ta.getBoolean(styleable.CheckableIconActionCard_cardChecked, false)) {
            isChecked = true
        }

        // Every attribute read happens before this recycle.
        ta.recycle()
        // The listener sits on the inner content layout, and the card's own listeners are reached
        // through callOnClick in onCardClick.
        findViewById<ConstraintLayout>(card_content)!!.setOnClickListener { onCardClick(it) }
    }

    /**
     * The state lives in the switch, so it is kept and reported even while the switch is hidden.
     */
    override fun isChecked() = findViewById<SwitchMaterial>(card_switch)!!.isChecked

    override fun toggle() {
        findViewById<SwitchMaterial>(card_switch)!!.toggle()
    }

    override fun setChecked(checked: Boolean) {
        findViewById<SwitchMaterial>(card_switch)!!.isChecked = checked
    }

    fun setTitleAppearance(@StyleRes titleAppearance: Int) {
        TextViewCompat.setTextAppearance(findViewById<TextView>(card_text)!!, titleAppearance)
    }

    fun setTitle(@StringRes title: Int) {
        findViewById<TextView>(card_text)!!.setText(title)
    }

    fun setTitle(title: CharSequence) {
        findViewById<TextView>(card_text)!!.text = title
    }

    /**
     * Despite the parameter name, this styles the description view, not the title.
     */
    fun setTextAppearance(@StyleRes titleAppearance: Int) {
        TextViewCompat.setTextAppearance(findViewById<TextView>(card_desc)!!, titleAppearance)
    }

    fun isActive(): Boolean {
        return active
    }

    /**
     * A null iconResId clears the image, while a null tint or size keeps the current one. An
     * Animatable drawable is started after the change, e.g. an animated vector starts playing as
     * soon as it is set.
     */
    fun updateIcon(
        @DrawableRes iconResId: Int? = null,
        @ColorInt tint: Int? = null,
        @DimenRes size: Int? = null
    ) {
        findViewById<AppCompatImageView>(card_icon)?.let { icon ->
            if (iconResId != null) {
                icon.setImageResource(iconResId)
            } else {
                icon.setImageDrawable(null)
            }
            if (tint != null) {
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(tint))
            }
            if (size != null) {
                val iconSize = resources.getDimension(size).toInt()
                val lp = icon.layoutParams
                lp.width = iconSize
                lp.height = iconSize
                icon.layoutParams = lp
            }
            val d = icon.drawable
            if (d is Animatable) {
                d.start()
            }
        }
    }

    /**
     * Clickability and focus change on the card itself, but the background swap happens on the
     * content layout that receives the taps.
     */
    fun setActive(active: Boolean) {
        this.active = active
        isClickable = active
        isFocusable = active
        val bg = findViewById<ConstraintLayout>(card_content)!!
        if (!active) {
            bg.background = ColorDrawable(Color.TRANSPARENT)
        } else {
            bg.background = context.resolveThemeDrawable(selectableItemBackground)
        }
    }

    /**
     * Passing false only hides the switch; onClickAction is left as it was.
     */
    fun setCheckBox(status: Boolean) {
        val switch = findViewById<SwitchMaterial>(card_switch)!!
        switch.visibility = if (status) VISIBLE else GONE
        if (status) {
            onClickAction = {
                toggle()
            }
        }
    }

    fun setText(text: CharSequence) {
        findViewById<TextView>(card_desc)!!.text = text
    }

    fun setTextMaxLines(lines: Int) {
        findViewById<TextView>(card_desc)!!.maxLines = lines
    }

    /**
     * The action runs before the listener, so in switch mode a listener reading isChecked already
     * sees the toggled value.
     */
    private fun onCardClick(view: View) {
        if (!active) return
        onClickAction?.invoke()
        if (hasOnClickListeners()) {
            callOnClick()
        }
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE give false.
     */
    val isCheckBoxVisible: Boolean
        get() = findViewById<SwitchMaterial>(card_switch)!!.visibility == VISIBLE

}
