/*
 * Builds a horizontally scrolling, single-select row of Material chips from a list of ChipEntry
 * values, with optional divider icons between them. The styling properties are read from XML
 * attributes in init, and setting entries rebuilds every chip from those properties. The chip
 * group's checked-change listener restyles all chips and reports the checked entry, or null,
 * through onChipCheckedStateChangeCallback. Because the styling properties are only read while
 * chips are built or restyled, they should be set before entries.
 */
package org.lansaza.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.shape.ShapeAppearanceModel
import org.lansaza.lib.extensions.dpToPx
import resources.R

/**
 * Shows a horizontal scrollable group of chips
 */
@SuppressLint("DefaultLocale")
class HorizontalChipGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Setting an equal list does nothing; a different list throws away all current chips and
     * selection and builds new ones.
     */
    var entries: List<ChipEntry> = emptyList()
        set(value) {
            if (field != value) {
                field = value
                rebuildChips()
            }
        }

    /**
     * Pixel values from dpToPx, used as the text start and end padding of every chip.
     */
    var chipTextPadding = dpToPx(8)
    var chipHorizontalPadding = dpToPx(16)
    var chipMinHeight = dpToPx(40)
    var chipCornerRadius = dpToPx(8)
    /**
     * COMPACT hides the text of unchecked chips that have an icon, and TEXT drops icons entirely.
     */
    var chipDisplayMode = ChipDisplayMode.NORMAL

    @StyleRes
    var chipTextAppearance: Int = 0

    @StyleRes
    var chipTextAppearanceChecked: Int = 0

    var chipTextColor: ColorStateList = ColorStateList.valueOf(Color.WHITE)

    var chipBackgroundColor: ColorStateList = ColorStateList.valueOf(Color.DKGRAY)

    var chipGroupRequireSelection: Boolean = false

    @DrawableRes
    var dividerIconRes: Int = 0

    /**
     * When true, each rebuild scrolls the row to its right end.
     */
    var alwaysFocusOnTheRight: Boolean = false

    init {
        inflate(context, R.layout.k_horizontal_chip_group, this)
        // Attribute values override the property defaults above, and some attribute fallbacks
        // differ from them; for example, the corner radius falls back to 16dp here but the
        // property starts at 8dp.
        val ta = context.obtainStyledAttributes(
            attrs, R.styleable.HorizontalChipGroup, defStyleAttr, defStyleRes
        )
        setGroupPaddingStart(ta.getDimensionPixelSize(R.styleable.HorizontalChipGroup_chipGroupPaddingStart, 0))
        setGroupPaddingEnd(ta.getDimensionPixelSize(R.styleable.HorizontalChipGroup_chipGroupPaddingEnd, 0))
        ta.getColorStateList(R.styleable.HorizontalChipGroup_chipGroupTextColor)?.also {
            chipTextColor = it
        }
        ta.getColorStateList(R.styleable.HorizontalChipGroup_chipGroupBackgroundColor)?.also {
            chipBackgroundColor = it
        }
        chipTextAppearance = ta.getResourceId(
            R.styleable.HorizontalChipGroup_chipGroupTextAppearance, 0
        )
        chipTextAppearanceChecked = ta.getResourceId(
            R.styleable.HorizontalChipGroup_chipGroupTextAppearanceChecked, 0
        )
        if (ta.hasValue(R.styleable.HorizontalChipGroup_chipGroupDisplayMode)) {
            // The stored integer is used as an enum ordinal, so 0, 1 and 2 select NORMAL, COMPACT
            // and TEXT, and anything else throws.
            chipDisplayMode = ChipDisplayMode.values()[
                ta.getInt(
                    R.styleable.HorizontalChipGroup_chipGroupDisplayMode, 0
                )
            ]
        }
        chipHorizontalPadding = ta.getDimension(
            R.styleable.HorizontalChipGroup_chipGroupEntryHorizontalPadding, dpToPx(8)
        )
        chipMinHeight = ta.getDimension(
            R.styleable.HorizontalChipGroup_chipGroupEntryMinHeight, dpToPx(40)
        )
        chipCornerRadius = ta.getDimension(
            R.styleable.HorizontalChipGroup_chipGroupEntryCornerRadius, dpToPx(16)
        )
        chipGroupRequireSelection = ta.getBoolean(
            R.styleable.HorizontalChipGroup_chipGroupRequireSelection, false
        )
        dividerIconRes = ta.getResourceId(
            R.styleable.HorizontalChipGroup_chipGroupDividerIcon, 0
        )
        alwaysFocusOnTheRight = ta.getBoolean(
            R.styleable.HorizontalChipGroup_chipGroupAlwaysFocusRight, false
        )
        ta.recycle()

        // In the layout preview, assigning entries already runs rebuildChips, so the sample chips
        // exist before selectEntry checks one.
        if (isInEditMode) {
            addPreviewEntries()
        }

        if (dividerIconRes != 0) {
            // Remove padding between chips when divider is enabled
            findViewById<ChipGroup>(R.id.horizontal_chip_group_group)!!
                .chipSpacingHorizontal = 0
        }
    }

    /**
     * Receives the entry of the newly checked chip, or null when the change leaves no recognised
     * chip checked.
     */
    var onChipCheckedStateChangeCallback: ((ChipEntry?) -> Unit)? = null

    /**
     * The entry is stored as the chip's tag, which is how selectEntry finds the chip and how
     * display mode and callbacks recover the entry.
     */
    private fun addChip(entry: ChipEntry) {
        val group = findViewById<ChipGroup>(R.id.horizontal_chip_group_group)!!
        val chip = Chip(context)
        chip.id = generateViewId()
        chip.tag = entry
        chip.isCheckable = true
        // Checked state is shown only through text appearance and compact text, not through a
        // check mark.
        chip.isCheckedIconVisible = false
        chip.chipStartPadding = dpToPx(8)
        chip.chipEndPadding = dpToPx(8)
        chip.chipMinHeight = chipMinHeight
        chip.chipBackgroundColor = chipBackgroundColor
        entry.iconResId?.also {
            chip.setChipIconResource(it)
            chip.chipIconTint = chipTextColor
            chip.iconEndPadding = 0f
            chip.iconStartPadding = 0f
        }
        chip.shapeAppearanceModel = ShapeAppearanceModel().withCornerSize(chipCornerRadius)
        applyDisplayMode(chip)
        applyTextAppearance(chip, isChecked = false)
        group.addView(chip, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
    }

    /**
     * For three entries, dividers are added before items 1 and 2. Only the one before the last
     * chip is 32dp wide with 8dp right padding; the others are 24dp. Every divider is 8dp taller
     * than the chip minimum height.
     */
    private fun addDivider(isLast: Boolean) {
        val group = findViewById<ChipGroup>(R.id.horizontal_chip_group_group)!!
        val div = AppCompatImageView(context)
        div.setImageResource(dividerIconRes)
        div.imageTintList = chipTextColor
        div.scaleType = ImageView.ScaleType.FIT_CENTER
        if (isLast) {
            div.setPadding(0, 0, dpToPx(8).toInt(), 0)
        }
        group.addView(
            div,
            FrameLayout.LayoutParams(
                dpToPx(if (isLast) 32 else 24).toInt(),
                chipMinHeight.toInt() + dpToPx(8).toInt()
            )
        )
    }

    private fun addPreviewEntries() {
        entries = listOf(
            ChipEntry("u", "Unchecked", R.drawable.ic_action_check, null),
            ChipEntry("i", "Checked", R.drawable.ic_close, null)
        )
        selectEntry(entryId = "i")
    }

    /**
     * Text and padding are reset first so that a chip that was compact can show its text again
     * once checked. With COMPACT and an icon, an unchecked chip is shown as icon only.
     */
    private fun applyDisplayMode(chip: Chip) {
        val entry = chip.tag as? ChipEntry ?: return
        chip.text = entry.text
        chip.textEndPadding = chipTextPadding
        chip.textStartPadding = chipTextPadding
        if (chipDisplayMode == ChipDisplayMode.COMPACT &&
            !chip.isChecked &&
            chip.chipIcon != null
        ) {
            chip.text = ""
            chip.textEndPadding = 0f
            chip.textStartPadding = 0f
        } else if (chipDisplayMode == ChipDisplayMode.TEXT) {
            // The icon is cleared on the chip itself and is not restored by later calls.
            chip.chipIcon = null
        }
    }

    /**
     * Rebuilds run with the listener detached, so chips that are removed or added do not reach
     * onChipCheckedChanged or the callback.
     */
    private fun rebuildChips() {
        val group = findViewById<ChipGroup>(R.id.horizontal_chip_group_group)!!
        group.setOnCheckedChangeListener(null)
        // Force single selection
        group.isSingleSelection = true
        group.isSelectionRequired = chipGroupRequireSelection
        // Vertical padding is forced to 0 while the horizontal padding from the setters is kept.
        group.setPadding(group.paddingLeft, 0, group.paddingRight, 0)
        group.removeAllViews()
        entries.forEachIndexed { idx, entry ->
            if (dividerIconRes != 0 && idx > 0) {
                addDivider(entries.size - 1 == idx)
            }
            addChip(entry)
        }
        // The listener is attached only after all chips exist, so it sees the final set.
        group.setOnCheckedChangeListener { chipGroup, id ->
            onChipCheckedChanged(this, chipGroup, id)
        }
        requestLayout()
        invalidate()

        if (alwaysFocusOnTheRight) {
            val scrollView = findViewById<HorizontalScrollView>(
                R.id.horizontal_chip_group_scroll)!!
            // Posted with a delay so the scroll runs after the layout requested above.
            postDelayed({ scrollToEnd(scrollView) }, 100)
        }
    }

    /**
     * If only the unchecked appearance is set, it is used for both states; if neither is set, only
     * the colour is applied.
     */
    private fun applyTextAppearance(chip: Chip, isChecked: Boolean) {
        if (chipTextAppearance != 0) {
            if (chipTextAppearanceChecked != 0) {
                if (isChecked) {
                    chip.setTextAppearanceResource(chipTextAppearanceChecked)
                } else {
                    chip.setTextAppearanceResource(chipTextAppearance)
                }
            } else {
                // No checked appearance, just use the same for all
                chip.setTextAppearanceResource(chipTextAppearance)
            }
        }
        // The colour is set after any appearance resource, so chipTextColor is what the chip ends
        // up with.
        chip.setTextColor(chipTextColor)
    }

    /**
     * An entry matches on entryId or on idRes, and the first match wins. If nothing matches, the
     * call does nothing. Selecting goes through the group, so it fires the checked listener.
     * Unselecting sets the chip's state directly.
     */
    fun selectEntry(entryId: String? = null, idRes: Int? = null, select: Boolean = true) {
        val group = findViewById<ChipGroup>(R.id.horizontal_chip_group_group)!!
        val entry = entries.firstOrNull {
            (entryId != null && it.id == entryId) || (idRes != null && it.idRes == idRes)
        }
        val chip = entry?. let {
            // The lookup compares tags with equals, so two equal data-class entries resolve to the
            // first such chip.
            group.findViewWithTag<View>(entry) as? Chip
        }
        if (chip != null) {
            if (select) {
                group.check(chip.id)
            } else {
                chip.isChecked = false
            }
        }
    }

    /**
     * Changes only the end padding and keeps the other three sides of the chip group.
     */
    fun setGroupPaddingEnd(paddingEnd: Int) {
        val group = findViewById<ChipGroup>(R.id.horizontal_chip_group_group)!!
        group.setPadding(group.paddingLeft, group.paddingTop, paddingEnd, group.paddingBottom)
    }

    fun setGroupPaddingStart(paddingStart: Int) {
        val group = findViewById<ChipGroup>(R.id.horizontal_chip_group_group)!!
        group.setPadding(paddingStart, group.paddingTop, group.paddingRight, group.paddingBottom)
    }

    /**
     * id and idRes are the two keys selectEntry can search by, and the whole value acts as the
     * chip's tag.
     */
    data class ChipEntry(val id: String, val text: CharSequence, @DrawableRes val iconResId: Int? = null, @StyleRes val idRes: Int? = null)

    enum class ChipDisplayMode {
        NORMAL, COMPACT, TEXT
    }

    companion object {

        /**
         * FOCUS_RIGHT makes fullScroll move to the rightmost content.
         */
        private fun scrollToEnd(sv: HorizontalScrollView) = sv.fullScroll(View.FOCUS_RIGHT)

        /**
         * Every chip is restyled for its current checked state, because checking one chip in
         * single selection unchecks another.
         */
        private fun onChipCheckedChanged(
            group: HorizontalChipGroup,
            parent: ChipGroup,
            checkedId: Int
        ) {
            // Unify chip appearance
            for (index in 0 .. parent.childCount) {
                (parent.getChildAt(index) as? Chip)?.apply {
                    group.applyDisplayMode(this)
                    group.applyTextAppearance(this, isChecked)
                }
            }
            // When no chip is checked, or the chip's tag is not a ChipEntry, the method falls
            // through and the callback receives null.
            val chip = parent.findViewById<Chip>(checkedId)
            if (chip != null) {
                // Reapplies the checked chip's appearance after the loop.
                group.applyTextAppearance(chip, chip.isChecked)
                val entry = chip.tag as? ChipEntry
                if (entry != null && group.onChipCheckedStateChangeCallback != null) {
                    group.onChipCheckedStateChangeCallback?.invoke(entry)
                    return
                }
            }
            group.onChipCheckedStateChangeCallback?.invoke(null)
        }
    }
}
