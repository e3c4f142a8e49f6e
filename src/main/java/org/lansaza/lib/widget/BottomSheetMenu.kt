/*
 * Builds the content view of a bottom sheet menu: a header with title and subtitle, a loading
 * indicator, and a vertical list of items inflated from the nested item classes. Construction
 * inflates the menu layout into this view, then routes each styled attribute through the public
 * setters. Item styling (colors, appearances, paddings) is stored in fields that each item reads
 * inside its inflate call, so those setters only affect items added afterwards. Clicks reach
 * callers through itemListener, a per-item action, or a lambda that receives the menu.
 */
package org.lansaza.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import org.lansaza.lib.R
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.getStringOrDefault

/**
 * A widget used as the content of a bottom sheet dialog
 */
@SuppressLint("DefaultLocale")
class BottomSheetMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Item paddings in pixels; entries use them as content padding and dividers use them as their
     * own padding on all four sides.
     */
    private var itemPaddingVertical: Int = 0
    private var itemPaddingHorizontal: Int = 0

    /**
     * Read only by BottomSheetMenuItemAction, which applies it after the text color so it can
     * override the title's color.
     */
    @ColorInt
    private var itemTitleColor: Int = Color.LTGRAY

    /**
     * Applied by BottomSheetMenuItemAction after itemAppearance, so its settings win for the title
     * where both set the same attribute.
     */
    @StyleRes
    private var itemTitleAppearance: Int = 0

    @StyleRes
    private var itemAppearance: Int = 0

    @StyleRes
    private var itemSuffixAppearance: Int = 0

    /**
     * Read by BottomSheetMenuDivider when it is inflated, so a change affects only dividers added
     * later.
     */
    @ColorInt
    private var dividerColor: Int = Color.LTGRAY

    /**
     * A getter rather than a stored value, so each addItem call gets a new full-width, wrap-height
     * params object.
     */
    private val itemLayoutParams: FrameLayout.LayoutParams
        get() = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)


    /**
     * Called by entry and switch items with the clicked item; an Item or BottomSheetMenuItemAction
     * uses its own action instead.
     */
    var itemListener: ((BottomSheetMenuItemEntry) -> Unit)? = null
    /**
     * Invoked only through invokeCancelListener.
     */
    var cancelListener: (() -> Unit)? = null

    /**
     * The layout must be inflated first, because the title and subtitle setters look their views
     * up with a non-null assertion.
     */
    init {
        inflate(context, R.layout.k_menu_bottom_sheet, this)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetMenu, defStyleAttr, defStyleRes)
        setTitleEnabled(ta.getBoolean(R.styleable.BottomSheetMenu_menuTitleEnabled, true))
        // Appearance is applied before color because a text appearance can replace the text color;
        // the color call then wins.
        setTitleAppearance(ta.getResourceId(R.styleable.BottomSheetMenu_menuTitleAppearance, 0))
        // A default of 0 makes setTitleColor skip the call, so the title keeps the color from its
        // appearance or layout.
        setTitleColor(ta.getColor(R.styleable.BottomSheetMenu_menuTitleColor, 0))
        setTitleVerticalPadding(ta.getDimensionPixelSize(R.styleable.BottomSheetMenu_menuTitlePaddingVertical, 0))
        setTitleHorizontalPadding(ta.getDimensionPixelSize(R.styleable.BottomSheetMenu_menuTitlePaddingHorizontal, 0))
        setTitle(ta.getString(R.styleable.BottomSheetMenu_menuTitle))
        setSubtitleAppearance(ta.getResourceId(R.styleable.BottomSheetMenu_menuSubTitleAppearance, 0))
        // Unlike the title, the subtitle color defaults to white and is always applied, overriding
        // any color from the subtitle appearance.
        setSubtitleColor(ta.getColor(R.styleable.BottomSheetMenu_menuSubTitleColor, Color.WHITE))
        setSubtitle(ta.getString(R.styleable.BottomSheetMenu_menuSubTitle))
        setItemAppearance(ta.getResourceId(R.styleable.BottomSheetMenu_menuItemAppearance, 0))
        setItemSuffixAppearance(ta.getResourceId(R.styleable.BottomSheetMenu_menuItemSuffixAppearance, 0))
        setItemColor(ta.getColor(R.styleable.BottomSheetMenu_menuItemColor, Color.WHITE))
        setItemPaddingVertical(ta.getDimensionPixelSize(R.styleable.BottomSheetMenu_menuItemPaddingVertical, 0))
        setItemPaddingHorizontal(ta.getDimensionPixelSize(R.styleable.BottomSheetMenu_menuItemPaddingHorizontal, 0))
        // When the attribute is absent this keeps the LTGRAY default.
        setDividerColor(ta.getColor(R.styleable.BottomSheetMenu_menuDividerColor, Color.LTGRAY))
        // Recycled only after every attribute has been read; the TypedArray must not be used after
        // this.
        ta.recycle()
    }

    fun setItemPaddingHorizontal(padding: Int) {
        this.itemPaddingHorizontal = padding
    }

    fun setItemPaddingVertical(padding: Int) {
        this.itemPaddingVertical = padding
    }

    fun setItemAppearance(@StyleRes appearance: Int) {
        this.itemAppearance = appearance
    }

    /**
     * Used as the text color of items and also passed with each icon in applyIcon.
     */
    @ColorInt
    private var itemTextColor: Int = Color.WHITE

    fun setItemColor(@ColorInt itemTextColor: Int) {
        this.itemTextColor = itemTextColor
    }

    fun setItemSuffixAppearance(@StyleRes appearance: Int) {
        itemSuffixAppearance = appearance
    }

    fun setSubtitle(text: String?) {
        this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_subtitle)!!.text = text
    }

    fun setSubtitleAppearance(@StyleRes appearance: Int) {
        val tv = this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_subtitle)!!
        // A resource id of 0 means no appearance, so the current style is kept.
        if (appearance != 0) {
            TextViewCompat.setTextAppearance(tv, appearance)
        }
    }

    fun setSubtitleColor(@ColorInt color: Int) {
        this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_subtitle)!!.setTextColor(color)
    }

    fun setTitle(text: String?) {
        this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_title)!!.text = text
    }

    fun setTitleAppearance(@StyleRes appearance: Int) {
        val tv = this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_title)!!
        if (appearance != 0) {
            TextViewCompat.setTextAppearance(tv, appearance)
        }
    }

    fun setTitleColor(@ColorInt color: Int) {
        // 0 is treated as unset, which also means a fully transparent color cannot be set here.
        if (color != 0) {
            this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_title)!!.setTextColor(color)
        }
    }

    /**
     * Hides or shows the subtitle together with the title; GONE also removes the space they take.
     */
    fun setTitleEnabled(enabled: Boolean) {
        val visibility = if (enabled) View.VISIBLE else View.GONE
        this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_title)!!.visibility = visibility
        this.findViewById<AppCompatTextView>(R.id.bottom_sheet_menu_subtitle)!!.visibility = visibility
    }

    /**
     * Padding goes only on the title's left and the subtitle's right, and the other horizontal
     * side of each is set to 0. Example: 16 gives title (16, top, 0, bottom) and subtitle (0, top,
     * 16, bottom).
     */
    fun setTitleHorizontalPadding(padding: Int) {
        val textTitle = this.findViewById<TextView>(R.id.bottom_sheet_menu_title)!!
        textTitle.setPadding(padding, textTitle.paddingTop, 0, textTitle.paddingBottom)
        val textSubtitle = this.findViewById<TextView>(R.id.bottom_sheet_menu_subtitle)!!
        textSubtitle.setPadding(0, textSubtitle.paddingTop, padding, textSubtitle.paddingBottom)
    }

    /**
     * Sets the same value as top and bottom padding on the title only; the subtitle keeps its
     * vertical padding.
     */
    fun setTitleVerticalPadding(padding: Int) {
        val textTitle = this.findViewById<TextView>(R.id.bottom_sheet_menu_title)!!
        textTitle.setPadding(textTitle.paddingLeft, padding, textTitle.paddingRight, padding)
    }

    /**
     * Shows exactly one of content and progress: true hides the content and shows progress, false
     * does the reverse.
     */
    fun setContentLoading(value: Boolean) {
        this.findViewById<View>(R.id.bottom_sheet_menu_content)!!.visibility = if (value) View.GONE else View.VISIBLE
        this.findViewById<View>(R.id.bottom_sheet_menu_progress)!!.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * The item is inflated right away with the menu's current styling, so style setters must be
     * called before addItem to take effect.
     */
    fun addItem(item: BottomSheetMenuItem) {
        val content = this.findViewById<LinearLayout>(R.id.bottom_sheet_menu_items)!!
        content.addView(item.inflate(context, this), itemLayoutParams)
    }

    fun invokeCancelListener() {
        cancelListener?.invoke()
    }

    fun setDividerColor(@ColorInt dividerColor: Int) {
        this.dividerColor = dividerColor
    }

    /**
     * An item that can be added to the menu
     */
    abstract class BottomSheetMenuItem {
        /**
         * Builds the item's view; implementations read styling and listeners from the given menu.
         */
        abstract fun inflate(context: Context, menu: BottomSheetMenu): View
    }

    /**
     * A entry item for the list
     */
    open class BottomSheetMenuItemEntry(
        @param:DrawableRes
        val iconResId: Int,
        @param:StringRes
        val textResId: Int? = null,
        val text: String? = null,
        @param:StringRes
        val descResId: Int? = null,
        val desc: CharSequence? = null,
        @param:IdRes
        val id: Int = 0
    ) : BottomSheetMenuItem() {

        /**
         * The description line is turned off first and turned back on only when a description
         * exists.
         */
        override fun inflate(context: Context, menu: BottomSheetMenu): View {
            return IconListItem(context).apply {
                setTextEnabled(false)
                // Chooses between the string resource and the literal text through
                // getStringOrDefault.
                setTitle(context.getStringOrDefault(textResId, text))
                applyIcon(iconResId, menu.itemTextColor)
                setTextAppearance(menu.itemAppearance)
                setItemSuffixAppearance(menu.itemSuffixAppearance)
                setTextColor(menu.itemTextColor)
                setContentPaddingVertical(menu.itemPaddingVertical)
                setContentPaddingHorizontal(menu.itemPaddingHorizontal)
                setTextEnabled(descResId != null || desc != null)
                descResId?.let { setText(context.getString(it)) }
                // Runs after the resource description, so when both descResId and desc are set,
                // desc is the text shown.
                desc?.let { setText(it) }
                // Passes this entry object, not the view, to the menu's listener.
                onClickAction = {
                    menu.itemListener?.invoke(this@BottomSheetMenuItemEntry)
                }
            }
        }
    }

    /**
     * A switch item that can be added to the menu
     */
    class BottomSheetMenuItemSwitch(
        @param:DrawableRes
        iconResId: Int,
        @param:StringRes
        textResId: Int? = null,
        text: String? = null,
        @param:IdRes
        id: Int = 0,
        val isChecked: Boolean = false
    ) : BottomSheetMenuItemEntry(iconResId, textResId, text, null, null, id) {

        /**
         * Reuses the entry view and replaces its click handling with toggle-then-notify.
         */
        override fun inflate(context: Context, menu: BottomSheetMenu): View {
            return super.inflate(context, menu).apply {
                val itemView = this as IconListItem
                itemView.setSwitch(true)
                // Only sets the view's starting state; the item's isChecked is a val, so the
                // listener sees the constructor value while the toggled state lives in the view.
                itemView.isChecked = isChecked
                itemView.setTextEnabled(false)
                // The view is toggled before the listener runs, so the listener can read the new
                // state from the view.
                itemView.onClickAction = {
                    itemView.toggle()
                    menu.itemListener?.invoke(this@BottomSheetMenuItemSwitch)
                }
            }
        }
    }

    /**
     * An entry that runs its own [action] when clicked (the loader's preset menu).
     */
    class Item(@DrawableRes iconResId: Int, @StringRes textResId: Int, private val action: () -> Unit) :
        BottomSheetMenuItemEntry(iconResId, textResId) {
        /**
         * The action replaces the entry's click handler, so itemListener is not called for these
         * items.
         */
        override fun inflate(context: Context, menu: BottomSheetMenu): View =
            super.inflate(context, menu).also { (it as IconListItem).onClickAction = action }
    }

    /**
     * A divider that can be added to the menu
     */
    class BottomSheetMenuDivider : BottomSheetMenuItem() {
        /**
         * Height is at least 16dp, with a 1dp line in the menu's divider color, inset by the item
         * paddings.
         */
        override fun inflate(context: Context, menu: BottomSheetMenu): View {
            return ListDividerView(context).apply {
                minimumHeight = 16.dpToPx().toInt()
                lineThickness = 1.dpToPx()
                lineColor = menu.dividerColor
                setPadding(
                    menu.itemPaddingHorizontal,
                    menu.itemPaddingVertical,
                    menu.itemPaddingHorizontal,
                    menu.itemPaddingVertical
                )
            }
        }
    }

    /**
     * A entry item for the list
     */
    data class BottomSheetMenuItemAction(
        @param:DrawableRes
        val iconResId: Int? = null,
        @param:StringRes
        val textResId: Int? = null,
        val text: CharSequence? = null,
        @param:StringRes
        val descResId: Int? = null,
        val desc: CharSequence? = null,
        val suffix: CharSequence? = null,
        val isRadioButton: Boolean = false,
        val isCheckBox: Boolean = false,
        var isChecked: Boolean = false,
        val action: ((BottomSheetMenu) -> Unit)? = null
    ) : BottomSheetMenuItem() {

        /**
         * Like the entry item, but with an optional suffix, radio or checkbox mode and a click
         * action that receives the menu.
         */
        override fun inflate(context: Context, menu: BottomSheetMenu): View {
            return IconListItem(context).apply {
                setTextEnabled(false)
                setTitle(context.getStringOrDefault(textResId, text))
                // A null suffix is passed as an empty string.
                setSuffix(suffix ?: "")
                applyIcon(iconResId, menu.itemTextColor)
                setTextAppearance(menu.itemAppearance)
                // Title appearance and color are set after the general text appearance and color,
                // so they override them for the title.
                setTitleAppearance(menu.itemTitleAppearance)
                setItemSuffixAppearance(menu.itemSuffixAppearance)
                setTextColor(menu.itemTextColor)
                setTitleColor(menu.itemTitleColor)
                setTextEnabled(descResId != null || desc != null)
                descResId?.let { setText(context.getString(it)) }
                desc?.let { setText(it) }
                setContentPaddingVertical(menu.itemPaddingVertical)
                setContentPaddingHorizontal(menu.itemPaddingHorizontal)
                // Invokes nothing when action is null, although the view still receives the click.
                onClickAction = {
                    action?.invoke(menu)
                }
                setRadioButton(isRadioButton)
                setCheckBox(isCheckBox)
                // Copies the current var into the view at inflate time; later changes to this
                // field do not update an inflated view.
                isChecked = this@BottomSheetMenuItemAction.isChecked
            }
        }
    }
}
