/*
 * Base holder for cards that show one entry with a preview. bind stores the entry, then sizes and
 * places the preview background from the entry's variantConfig, picks its drawable, and rearranges
 * the title, buttons and menu by list style and card width. loadPreview reads the stored entry, so
 * it depends on bind or setEntry having run first. Subclasses extend bind and must call super
 * because of @CallSuper.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import graphics.PreviewColorFilter
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.fadeInOrOut
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.extensions.isDarkColor
import org.lansaza.lib.loader.glide.ViewBackgroundTarget
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.loader.data.VariantConfigProvider
import resources.R as AppResources

abstract class LoaderEntryCardHolder<T : VariantConfigProvider>(
    private val card: LoaderCard
) : CardViewHolder<LoaderCard>(card) {

    /**
     * Last entry given to bind or setEntry, and null until then; loadPreview treats null the same
     * as images being disabled.
     */
    private var entry: T? = null

    @CallSuper
    open fun bind(
        entry: T,
        preview: Drawable?,
        style: LoaderListViewStyle,
        fixedLineWidth: Boolean
    ) {
        setEntry(entry)
        val emptyColor = card.context.themeColor(android.R.attr.windowBackground)

        (card.findViewById<View>(AppResources.id.card_entry_background)!!.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            horizontalBias = entry.variantConfig.layoutBias
            // When the variant sets no minimum height, this falls back to the dimension resource,
            // truncated to whole pixels.
            matchConstraintMinHeight =
                entry.variantConfig.previewMinHeight ?: card.context.resources.getDimension(
                    AppResources.dimen.loader_card_entry_preview_min_height
                ).toInt()
        }

        // A custom background wins over any preview: the view gets the plain window color, just as
        // it does when there is no preview or images are disabled.
        if (entry.variantConfig.hasCustomBackground
        ) {
            card.findViewById<View>(AppResources.id.card_entry_background)!!.background =
                ColorDrawable(emptyColor)
        } else if (preview != null && !entry.variantConfig.isImageDisabled) {
            card.findViewById<View>(AppResources.id.card_entry_background)!!.background = preview
        } else {
            card.findViewById<View>(AppResources.id.card_entry_background)!!.background =
                ColorDrawable(emptyColor)
        }

        val menu = card.findViewById<View>(AppResources.id.card_entry_menu)
        menu!!.fadeInOrOut(style != LoaderListViewStyle.COMPACT)

        // Narrow or compact cards: buttons are anchored to the bottom of the preview
        if (style == LoaderListViewStyle.COMPACT ||
            (card.width > 0 && card.width < 200.dpToPx()) ||
            entry.variantConfig.previewStyle == 1
        ) {
            // This branch runs for COMPACT style, for a measured card narrower than 200 dp, or for
            // previewStyle 1. A width of 0 means the card is not laid out yet, so that width test
            // is skipped.
            val constraintLayout =
                card.findViewById<ConstraintLayout>(AppResources.id.card_entry_layout)

            val set = ConstraintSet()
            val padding = 12.dpToPx().toInt()
            set.clone(constraintLayout)
            set.connect(AppResources.id.card_entry_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.connect(
                AppResources.id.card_entry_buttons,
                ConstraintSet.BOTTOM,
                AppResources.id.card_entry_background,
                ConstraintSet.BOTTOM,
                padding
            )
            // With its top link cleared, the buttons are held only by the bottom link and sit 12
            // dp above the preview's bottom edge.
            set.clear(AppResources.id.card_entry_buttons, ConstraintSet.TOP)
            set.applyTo(constraintLayout)
            card.findViewById<View>(AppResources.id.card_entry_menu)!!
                .setPadding(6.dpToPx().toInt(), 6.dpToPx().toInt(), 6.dpToPx().toInt(), 6.dpToPx().toInt())
        } else {
            // Wide cards: a card recycled from a narrow one gets the layout's own constraints and
            // menu padding back
            val constraintLayout =
                card.findViewById<ConstraintLayout>(AppResources.id.card_entry_layout)
            val set = ConstraintSet()
            set.clone(constraintLayout)
            // These two clears remove the title's end link to the parent and the buttons' bottom
            // link that the narrow branch adds.
            set.clear(AppResources.id.card_entry_title, ConstraintSet.END)
            set.clear(AppResources.id.card_entry_buttons, ConstraintSet.BOTTOM)
            set.applyTo(constraintLayout)
            menu.setPadding(0, 0, 0, 0)
        }
    }

    fun getEntry(): T? = entry

    fun setEntry(value: T?) {
        this.entry = value
    }

    /**
     * Glide loads previewUri with CenterInside when the entry asks for blur and CenterCrop
     * otherwise. With no entry, or with images disabled, the result becomes the background view's
     * drawable through ViewBackgroundTarget; otherwise it goes into the image view.
     */
    protected fun loadPreview(previewUri: String) {
        val emptyColor = card.context.themeColor(android.R.attr.windowBackground)

        Glide.with(card.findViewById<View>(AppResources.id.card_entry_background)!!)
            .load(previewUri)
            .transform(if (entry?.variantConfig?.hasBlur == true) CenterInside() else CenterCrop())
            .let { request ->
                if (entry == null || entry?.variantConfig?.isImageDisabled == true) {
                    request.into(
                        ViewBackgroundTarget(card.findViewById<View>(AppResources.id.card_entry_background)!!)
                    )
                } else {
                    request.into(card.findViewById<ImageView>(AppResources.id.card_entry_image)!!)
                    // The filter applies only when the entry asks for tinting and the theme
                    // background is dark. Otherwise it is set to null, which clears a filter left
                    // on a recycled view.
                    card.findViewById<AppCompatImageView>(AppResources.id.card_entry_image)!!.colorFilter =
                        if (entry?.variantConfig?.isTinted == true && emptyColor.isDarkColor()) {
                            PreviewColorFilter
                        } else {
                            null
                        }
                }
            }
    }
}
