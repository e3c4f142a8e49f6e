/*
 * Base holder for cards that show a preset variant preview. bind, which subclasses must call
 * through super, stores the entry, sizes and fills the preview background, and switches the
 * constraint layout between a compact and a wide arrangement. loadPreview then reads the stored
 * entry to pick a Glide transform and to decide whether the image goes into the image view or
 * becomes the background view's background, so it relies on bind having run first.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.n_2
import com.bumptech.glide.load.resource.bitmap.v_2
import filters.DarkBackgroundColorFilter
import org.lansaza.lib.extensions.animateVisibility
import org.lansaza.lib.extensions.dp
import org.lansaza.lib.extensions.isDarkColor
import org.lansaza.lib.extensions.resolveColor
import org.lansaza.lib.loader.data.PresetVariantHolder
import org.lansaza.lib.loader.glide.ViewBackgroundTarget
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import res.R as AppResources

abstract class EntryCardHolder<T : PresetVariantHolder>(card: LoaderCard) :
    CardViewHolder<LoaderCard>(card) {

    /**
     * Set by bind and read by loadPreview; it stays null until the first bind.
     */
    var entry: T? = null

    @CallSuper
    open fun bind(entry: T, windowBackground: Drawable?, style: LoaderListViewStyle, isCurrent: Boolean) {
        this.entry = entry

        val windowColor = resolveColor(card.context, android.R.attr.windowBackground)
        val background = card.findViewById<View>(AppResources.id.card_entry_background)

        // Updating bg ratio depending on configuration (if set)
        (background.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.dimensionRatio = entry.variant.previewRatio
            // With no previewMinHeight, the minimum height falls back to the
            // loader_card_entry_preview_min_height dimen; if the background's params are not
            // ConstraintLayout params, neither the ratio nor the minimum height is set.
            params.matchConstraintMinHeight = entry.variant.previewMinHeight
                ?: card.context.resources.getDimension(AppResources.dimen.loader_card_entry_preview_min_height).toInt()
        }

        if (entry.variant.hidePreviewBackground) {
            // No preview needed, set window bg
            background.background = ColorDrawable(windowColor)
        } else if (windowBackground != null && !entry.variant.previewAsBackground) {
            // A supplied window background is used only when the variant does not draw its preview
            // as the background; otherwise, or when the supplied background is null, the plain
            // window color is used, the same as with hidePreviewBackground.
            background.background = windowBackground
        } else {
            // Settings window bg
            background.background = ColorDrawable(windowColor)
        }

        card.findViewById<View>(AppResources.id.card_entry_menu).apply {
            // The menu is animated out in compact style and shown in every other style.
            animateVisibility(this, style != LoaderListViewStyle.COMPACT)
        }

        // Compact layout: title to the parent end, buttons anchored to the preview bottom
        if (style == LoaderListViewStyle.COMPACT || card.width > 0 && card.width < dp(200) || entry.variant.previewColumns == 1) {
            // Any one of these makes the card compact: compact style, a measured width below
            // dp(200), or a single preview column. Because && binds tighter than ||, the width > 0
            // check applies only to the width test, so a card of width 0 that has not been laid
            // out is not treated as narrow.
            val cl = card.findViewById<ConstraintLayout>(AppResources.id.card_entry_layout)
            val cs = ConstraintSet()

            // Forcing to dp(12)
            val compactSpace = dp(12).toInt()

            cs.clone(cl)
            cs.connect(AppResources.id.card_entry_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            cs.connect(
                AppResources.id.card_entry_buttons,
                ConstraintSet.BOTTOM,
                AppResources.id.card_entry_background,
                ConstraintSet.BOTTOM,
                compactSpace
            )
            cs.clear(AppResources.id.card_entry_buttons, ConstraintSet.TOP)

            cs.applyTo(cl)

            val paddingSide = dp(6).toInt()
            card.findViewById<View>(AppResources.id.card_entry_menu).setPadding(
                paddingSide,
                paddingSide,
                paddingSide,
                paddingSide
            )
        } else {
            // Wide cards: a holder recycled from a compact one gets the layout's own constraints
            // and menu padding back
            val cl = card.findViewById<ConstraintLayout>(AppResources.id.card_entry_layout)
            val cs = ConstraintSet()
            cs.clone(cl)
            cs.clear(AppResources.id.card_entry_title, ConstraintSet.END)
            cs.clear(AppResources.id.card_entry_buttons, ConstraintSet.BOTTOM)
            cs.applyTo(cl)
            card.findViewById<View>(AppResources.id.card_entry_menu).setPadding(0, 0, 0, 0)
        }
    }

    protected fun loadPreview(previewUri: String) {
        val windowColor = resolveColor(card.context, android.R.attr.windowBackground)
        val background = card.findViewById<View>(AppResources.id.card_entry_background)

        val request = Glide.with(background)
            .load(previewUri)

        // fitPreview set to true picks v_2; false, or a null entry or variant, picks n_2.
        val transform = if (entry?.variant?.fitPreview == true) {
            v_2()
        } else {
            n_2()
        }

        val builder = request
            .transform(transform)

        val entry = entry
        val entryVariant = entry?.variant
        // entry is copied to a local so the null checks can smart-cast. With no entry or variant,
        // or with previewAsBackground set, the image goes into the background view through
        // ViewBackgroundTarget instead.
        if (entry != null && entryVariant != null && !entryVariant.previewAsBackground) {
            builder.into(card.findViewById<ImageView>(AppResources.id.card_entry_image))
            // When no tint applies, the filter is reset to null, so a recycled image view does not
            // keep the dark-background filter from an earlier entry.
            card.findViewById<AppCompatImageView>(AppResources.id.card_entry_image).setColorFilter(
                when (entryVariant.tintOnDarkBackground && isDarkColor(windowColor)) {
                    true -> DarkBackgroundColorFilter
                    false -> null
                }
            )
        } else {
            card.findViewById<View>(AppResources.id.card_entry_background)
                .let { builder.into(ViewBackgroundTarget(it)) }
        }
    }

    private val card = card
}
