/*
 * Builds a list row from an inflated layout that holds a title, description text, suffix, icon,
 * progress bar and three checkable controls (switch, check box and radio button). It is configured
 * first from styled XML attributes in init and then through setters. Each accessor looks its child
 * up by id with findViewById, so the class keeps no child references and depends on the layout
 * supplying every id. Clicks on the content layout run onClickAction and then any listener set on
 * the row itself. Checked state is written to all three controls at once but read from the first
 * visible one.
 */
package org.lansaza.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton

import mb.R

import org.lansaza.lib.extensions.getStyleFloat
import org.lansaza.lib.extensions.toDisplayText
import org.lansaza.lib.extensions.resolveThemeDrawable

/**
 * Implements Checkable so selection code can treat the row as one checkable view. With
 * JvmOverloads, Java callers and XML inflation get the shorter constructor forms, and
 * onClickAction defaults to null.
 */
@SuppressLint("DefaultLocale")
class IconListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    var onClickAction: (() -> Unit)? = null
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Checkable {

    /**
     * Read from the theme's disabledAlpha only when setContentEnabled(false) first needs it, then
     * cached for the life of the view.
     */
    private val disabledAlpha by lazy { resolveDisabledAlpha(context) }

    /**
     * Holds the last value passed to setActive; only isActive reads it.
     */
    private var active = true

    init {
        // Inflation must come first, because every later step finds its children by id among the
        // views added here.
        inflate(context, R.layout.k_icon_list_item, this)

        // Attributes resolve against defStyleAttr and defStyleRes. The array is recycled only
        // after all the reads below have finished.
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.IconListItem,
            defStyleAttr,
            defStyleRes
        )

        findViewById<TextView>(R.id.list_item_title)?.apply {
            // A missing appearance yields -1, which is filtered out so the layout's own style
            // stays. Inside this apply block, setTitleAppearance resolves to the row's method,
            // while text and setTextColor act on the TextView.
            a.getResourceId(R.styleable.IconListItem_itemTitleAppearance, -1)
                .takeIf { it != -1 }?.let {
                setTitleAppearance(it)
            }
            a.getColorStateList(R.styleable.IconListItem_itemTitleColor)?.let {
                setTextColor(it)
            }
            a.getString(R.styleable.IconListItem_itemTitle)?.let {
                text = it.toDisplayText()
            }
        }

        findViewById<TextView>(R.id.list_item_suffix)?.apply {
            a.getResourceId(R.styleable.IconListItem_itemSuffixAppearance, -1)
                .takeIf { it != -1 }?.let {
                    // Suffix visibility is not changed here, unlike in setSuffix, so a suffix set
                    // from XML keeps the layout's visibility.
                    setItemSuffixAppearance(it)
                }
            a.getColorStateList(R.styleable.IconListItem_itemSuffixColor)?.let {
                setTextColor(it)
            }
            a.getString(R.styleable.IconListItem_itemSuffix)?.let {
                text = it.toDisplayText()
            }
        }

        findViewById<TextView>(R.id.list_item_text)?.apply {
            a.getResourceId(R.styleable.IconListItem_itemTextAppearance, -1)
                .takeIf { it != -1 }?.let {
                    // Qualified with this@IconListItem so the call reaches the row's
                    // setTextAppearance, which targets list_item_text, and not TextView's own
                    // method.
                    this@IconListItem.setTextAppearance(it)
                }
            a.getColorStateList(R.styleable.IconListItem_itemTextColor)?.let {
                setTextColor(it)
            }
            // Text is shown unless itemTextEnabled is false, and it is limited to 3 lines unless
            // itemTextMaxLines gives another value.
            setTextEnabled(a.getBoolean(R.styleable.IconListItem_itemTextEnabled, true))
            setDescMaxLines(a.getInt(R.styleable.IconListItem_itemTextMaxLines, 3))
            a.getString(R.styleable.IconListItem_itemText)?.let {
                text = it.toDisplayText()
            }
        }

        findViewById<AppCompatImageView>(R.id.list_item_icon)?.apply {
            // A size of 0 counts as unset. Any other size sets width and height to the same value,
            // truncated to whole pixels, so 24.6 px becomes 24.
            a.getDimension(R.styleable.IconListItem_itemIconSize, 0f)
                .takeIf { it != 0f }?.let {
                    layoutParams = layoutParams.apply { width = it.toInt(); height = it.toInt() }
                }

            a.getResourceId(R.styleable.IconListItem_itemIcon, -1)
                .takeIf { it != -1 }?.let {
                    setImageResource(it)
                }

            // A color of 0 (fully transparent) counts as unset. Any other color tints both the
            // icon and the progress spinner.
            a.getColor(R.styleable.IconListItem_itemIconColor, 0)
                .takeIf { it != 0 }
                ?.let {
                    androidx.core.widget.ImageViewCompat.setImageTintList(
                        this, ColorStateList.valueOf(it)
                    )
                    this@IconListItem.setProgressColor(it)
                }
        }

        // Both paddings default to 0, so when the attributes are absent the content layout's
        // padding is set to 0. Vertical padding is applied first, and the horizontal call then
        // keeps the top and bottom just written.
        setContentPaddingVertical(a.getDimension(R.styleable.IconListItem_itemContentPaddingVertical, 0f).toInt())
        setContentPaddingHorizontal(a.getDimension(R.styleable.IconListItem_itemContentPaddingHorizontal, 0f).toInt())

        // itemType adds one extra control: 1 is a radio button, 2 a progress bar, 3 a check box
        // and 4 a switch; 0 or any other value adds none. Types 3 and 4 also install a toggling
        // onClickAction, replacing any action passed to the constructor.
        when (a.getInt(R.styleable.IconListItem_itemType, 0)) {
            1 -> setRadioButton(true)
            2 -> setShowProgressBar(true)
            3 -> setCheckBox(true)
            4 -> setSwitch(true)
        }

        // Only false has an effect; true leaves the layout's defaults in place.
        a.getBoolean(R.styleable.IconListItem_itemActive, true)
            .takeIf { !it }?.let {
                setActive(false)
            }

        // Runs after itemType, and sets all three controls, so whichever control is visible starts
        // checked.
        a.getBoolean(R.styleable.IconListItem_itemChecked, false)
            .takeIf { it }?.let {
                isChecked = true
            }

        a.recycle()

        // The listener is set on the content layout, not on the row, so every click passes through
        // handleClick. Inside the lambda, this refers to the row.
        findViewById<ConstraintLayout>(R.id.list_item_content)!!
            .setOnClickListener { handleClick(this, it) }
    }

    /**
     * Runs onClickAction first, then calls any OnClickListener set on the row itself through
     * callOnClick. With neither set, a click does nothing.
     */
    private fun handleClick(item: IconListItem, view: View) {
        item.onClickAction?.invoke()
        if (item.hasOnClickListeners()) {
            item.callOnClick()
        }
    }

    /**
     * Called by the action that setCheckBox installs. It toggles every control, not only the check
     * box.
     */
    private fun toggleCheckBoxItem(item: IconListItem) {
        item.toggle()
    }

    /**
     * Same as toggleCheckBoxItem, but used by the action that setSwitch installs.
     */
    private fun toggleSwitchItem(item: IconListItem) {
        item.toggle()
    }

    private fun resolveDisabledAlpha(context: Context): Float {
        return context.getStyleFloat(android.R.attr.disabledAlpha)
    }

    fun isActive(): Boolean = active

    /**
     * Like the other accessors, this throws if the layout lacks the id, because of the !! after
     * findViewById.
     */
    fun getDescMaxLines(): Int = findViewById<TextView>(R.id.list_item_text)!!.maxLines

    fun setDescMaxLines(lines: Int) {
        findViewById<TextView>(R.id.list_item_text)!!.maxLines = lines
    }

    fun getLeftControlVisibility(): Int = findViewById<View>(R.id.list_item_control_left)!!.visibility

    fun setLeftControlVisibility(visibility: Int) {
        findViewById<View>(R.id.list_item_control_left)!!.visibility = visibility
    }

    /**
     * Visibility decides which control isChecked reads.
     */
    fun isCheckBoxVisible(): Boolean =
        findViewById<MaterialCheckBox>(R.id.list_item_check_box_button)!!.isVisible

    fun isContentEnabled() : Boolean =
        findViewById<ConstraintLayout>(R.id.list_item_content)!!.isEnabled

    fun isRadioButtonVisible(): Boolean =
        findViewById<MaterialRadioButton>(R.id.list_item_radio_button)!!.isVisible

    fun isSwitchVisible(): Boolean =
        findViewById<Switch>(R.id.list_item_switch)!!.isVisible

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<ConstraintLayout>(R.id.list_item_content)!!.setPadding(left, top, right, bottom)
    }

    fun getShowProgressBar(): Boolean =
        findViewById<ContentLoadingProgressBar>(R.id.list_item_progress)!!.isVisible

    fun setShowProgressBar(visible: Boolean) {
        findViewById<ContentLoadingProgressBar>(R.id.list_item_progress)!!.isVisible = visible
    }

    fun getSuffix(): CharSequence = findViewById<TextView>(R.id.list_item_suffix)!!.text

    /**
     * Blank text, such as only spaces, hides the suffix. Any non-blank text shows it again.
     */
    fun setSuffix(value: CharSequence) {
        findViewById<TextView>(R.id.list_item_suffix)!!.apply {
            text = value
            isVisible = value.isNotBlank()
        }
    }

    fun getText(): CharSequence = findViewById<TextView>(R.id.list_item_text)!!.text

    fun setText(value: CharSequence) {
        findViewById<TextView>(R.id.list_item_text)!!.text = value
    }

    /**
     * Reports visibility, which is what setTextEnabled changes.
     */
    fun getTextEnabled(): Boolean =
        findViewById<TextView>(R.id.list_item_text)!!.isVisible

    fun getTitle(): CharSequence =
        findViewById<TextView>(R.id.list_item_title)!!.text

    fun setTitle(value: CharSequence) {
        findViewById<TextView>(R.id.list_item_title)!!.text = value
    }

    /**
     * Reads the first visible control, in the order switch, check box, radio button. With none
     * visible, the row reports unchecked even though setChecked stored a value.
     */
    override fun isChecked(): Boolean {
        return when {
            findViewById<Switch>(R.id.list_item_switch)!!.isVisible -> {
                findViewById<Switch>(R.id.list_item_switch)!!.isChecked
            }
            findViewById<MaterialCheckBox>(R.id.list_item_check_box_button)!!.isVisible -> {
                findViewById<MaterialCheckBox>(R.id.list_item_check_box_button)!!.isChecked
            }
            findViewById<MaterialRadioButton>(R.id.list_item_radio_button)!!.isVisible -> {
                findViewById<MaterialRadioButton>(R.id.list_item_radio_button)!!.isChecked
            }
            else -> false
        }
    }

    /**
     * Writes every control, visible or not, so the shown control keeps the same checked state if
     * it is switched later.
     */
    override fun setChecked(checked: Boolean) {
        findViewById<Switch>(R.id.list_item_switch)!!.isChecked = checked
        findViewById<MaterialRadioButton>(R.id.list_item_radio_button)!!.isChecked = checked
        findViewById<MaterialCheckBox>(R.id.list_item_check_box_button)!!.isChecked = checked
    }

    /**
     * Each argument works on its own. A null icon clears the image, while a null color or size
     * leaves the current tint or size alone. size is a dimension resource id, converted to pixels
     * here.
     */
    fun applyIcon(
        @DrawableRes icon: Int? = null,
        @ColorInt color: Int? = null,
        @DimenRes size: Int? = null,
    ) {
        findViewById<AppCompatImageView>(R.id.list_item_icon)?.apply {
            if (icon != null) {
                setImageResource(icon)
            } else {
                setImageDrawable(null)
            }

            color?.let {
                androidx.core.widget.ImageViewCompat.setImageTintList(
                    this,
                    ColorStateList.valueOf(color)
                )
                this@IconListItem.setProgressColor(color)
            }

            size?.let {
                val pixelSize = this@IconListItem.resources.getDimension(size).toInt()
                layoutParams = layoutParams.apply { width = pixelSize; height = pixelSize }
            }

            // Starts animated drawables, such as AnimatedVectorDrawable, once they are set; static
            // drawables, or no drawable, are left as they are.
            drawable.let {
                if (it is Animatable) {
                    it.start()
                }
            }
        }
    }

    /**
     * An inactive row loses click, focus and its ripple background. Reactivating it applies the
     * theme's selectableItemBackground, not whatever background it had before.
     */
    fun setActive(isActive: Boolean) {
        active = isActive
        findViewById<ConstraintLayout>(R.id.list_item_content)!!.apply {
            isClickable = isActive
            isFocusable = isActive
            background = when (isActive) {
                false -> ColorDrawable(Color.TRANSPARENT)
                else -> this@IconListItem.context.resolveThemeDrawable(R.attr.selectableItemBackground)
            }
        }
    }

    /**
     * Hiding the box leaves onClickAction as it is, so a toggling action installed earlier keeps
     * running.
     */
    fun setCheckBox(isVisible: Boolean) {
        findViewById<MaterialCheckBox>(R.id.list_item_check_box_button)!!.isVisible = isVisible
        if (isVisible) {
            onClickAction = {
                toggleCheckBoxItem(this)
            }
        }
    }

    /**
     * Only the content layout is enabled or dimmed. The row itself and its checked state stay
     * unchanged.
     */
    fun setContentEnabled(isEnabled: Boolean) {
        findViewById<ConstraintLayout>(R.id.list_item_content)!!.apply {
            this.isEnabled = isEnabled
            alpha = when (isEnabled) {
                true -> 1f
                else -> disabledAlpha
            }
        }
    }

    /**
     * Keeps the current top and bottom padding and sets left and right to the same value.
     */
    fun setContentPaddingHorizontal(padding: Int) {
        findViewById<ConstraintLayout>(R.id.list_item_content)!!.apply {
            setContentPadding(padding, paddingTop, padding, paddingBottom)
        }
    }

    /**
     * Keeps the current left and right padding and sets top and bottom to the same value.
     */
    fun setContentPaddingVertical(padding: Int) {
        findViewById<ConstraintLayout>(R.id.list_item_content)!!.apply {
            setContentPadding(paddingLeft, padding, paddingRight, padding)
        }

    }

    fun setItemSuffixAppearance(@StyleRes value: Int) {
        androidx.core.widget.TextViewCompat.setTextAppearance(
            findViewById<TextView>(R.id.list_item_suffix)!!,
            value
        )
    }

    /**
     * A null color does nothing. SRC_ATOP draws the tint over the spinner's opaque pixels.
     */
    fun setProgressColor(@ColorInt color: Int?) {
        color?.let {
            findViewById<ContentLoadingProgressBar>(R.id.list_item_progress)!!.apply {
                indeterminateTintList = ColorStateList.valueOf(color)
                indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
            }
        }
    }

    /**
     * Unlike setCheckBox and setSwitch, this installs no click action, so tapping a radio row only
     * runs whatever action is already set.
     */
    fun setRadioButton(isVisible: Boolean) {
        findViewById<MaterialRadioButton>(R.id.list_item_radio_button)!!.isVisible = isVisible
    }

    /**
     * Passes the row's selected state to the title, text and icon so their state-based colors and
     * drawables follow it. The suffix is not included.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        findViewById<TextView>(R.id.list_item_title)!!.isSelected = isSelected
        findViewById<TextView>(R.id.list_item_text)!!.isSelected = isSelected
        findViewById<AppCompatImageView>(R.id.list_item_icon)!!.isSelected = isSelected
    }

    fun setSwitch(isVisible: Boolean) {
        findViewById<Switch>(R.id.list_item_switch)!!.isVisible = isVisible
        if (isVisible) {
            onClickAction = {
                toggleSwitchItem(this)
            }
        }
    }

    fun setTextAppearance(@StyleRes value: Int) {
        androidx.core.widget.TextViewCompat.setTextAppearance(
            findViewById<TextView>(R.id.list_item_text)!!,
            value
        )
    }

    fun setTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.list_item_text)!!.setTextColor(color)
    }

    fun setTextEnabled(showText: Boolean) {
        findViewById<TextView>(R.id.list_item_text)!!.isVisible = showText
    }

    fun setTitle(@StringRes value: Int) {
        findViewById<TextView>(R.id.list_item_title)!!.setText(value)
    }

    fun setTitleAppearance(@StyleRes value: Int) {
        androidx.core.widget.TextViewCompat.setTextAppearance(
            findViewById<TextView>(R.id.list_item_title)!!,
            value
        )
    }

    fun setTitleColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.list_item_title)!!.setTextColor(color)
    }

    /**
     * Toggles all three controls, visible or not. The platform's RadioButton.toggle only checks
     * and never unchecks, so after a second toggle the radio button stays checked while the others
     * flip back.
     */
    override fun toggle() {
        findViewById<Switch>(R.id.list_item_switch)!!.toggle()
        findViewById<MaterialRadioButton>(R.id.list_item_radio_button)!!.toggle()
        findViewById<MaterialCheckBox>(R.id.list_item_check_box_button)!!.toggle()
    }

}
