/*
 * Fills a card from a ContentPack: title, entry count, a pro or price tag, a free tag, a
 * description and a Glide-loaded image. For FeaturedEntry packs it also tints the content area
 * with a colour drawn from the loaded bitmap through Palette. Image and palette work finish later
 * than bind, so boundPack records the latest pack and a late palette result for another pack is
 * dropped. Each bind restores the default background first, so a tint from a recycled pack does
 * not carry over.
 */
package org.lansaza.lib.loader.model

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.palette.graphics.Palette
import bc.R.id
import bc.R.string
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Locale
import org.lansaza.lib.extensions.log
import org.lansaza.lib.extensions.setVisible
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.FeaturedEntry
import org.lansaza.lib.loader.glide.loadDrawable
import org.lansaza.lib.loader.widget.LoaderCard

/**
 * View Holder for the [ContentPack]
 *
 * @property card: The inner loader card view
 */
class PackCard(private val card: LoaderCard) : CardViewHolder<LoaderCard>(card) {

    /**
     * Captured once, when the holder is built, before any tint is applied.
     */
    private val defaultContentBackground = card.findViewById<View>(id.card_content).background
    /**
     * Compared by identity in the palette callback to tell whether this holder still shows the
     * same pack.
     */
    private var boundPack: ContentPack? = null

    override fun unbind() {
        super.unbind()
        // Clears the click listener, which captures the pack from the last bind.
        card.setOnClickListener(null)
    }

    fun bind(pack: ContentPack, packClickCallback: (pack: ContentPack) -> Unit) {
        boundPack = pack
        // Must come before the new image loads, otherwise a non-featured pack could keep a
        // featured pack's tint.
        card.findViewById<View>(id.card_content).background = defaultContentBackground
        card.setOnClickListener {
            packClickCallback(pack)
        }
        card.findViewById<TextView>(id.card_pack_title).text = pack.getTitle(card.context)
        // Featured entries hide the count; all other packs show how many features the pack has.
        card.findViewById<View>(id.card_pack_entry_count).setVisible(pack !is FeaturedEntry)
        card.findViewById<TextView>(id.card_pack_entry_count).text = pack.features.count().toString()
        card.findViewById<TextView>(id.card_pack_pro_tag).apply {
            // An unowned pro pack shows the uppercased pro string; otherwise a price above 0 shows
            // it with a dollar sign (price 3 gives "3$"); otherwise the tag is empty. An owned pro
            // pack with a price shows the price.
            val proTag =
                if (!pack.license.isOwned && pack.license.isPro) {
                    card.context.getString(string.loader_item_pro).uppercase(Locale.ROOT)
                } else if (pack.license.price > 0) {
                    pack.license.price.toString() + "$"
                } else {
                    ""
                }

            // An empty tag hides the view instead of leaving a blank gap.
            visibility = if (proTag.isNotEmpty()) View.VISIBLE else View.GONE
            text = proTag
        }
        card.findViewById<TextView>(id.card_pack_free_tag).apply {
            val freeTag =
                if (!pack.license.isOwned && pack is FeaturedEntry && !pack.license.isPro) {
                    card.context.getString(string.loader_item_free).uppercase(Locale.ROOT)
                } else {
                    ""
                }

            visibility = if (freeTag.isNotEmpty()) View.VISIBLE else View.GONE
            text = freeTag
        }
        card.findViewById<TextView>(id.card_pack_desc).apply {
            // An empty description falls back to the summary; the view is hidden only when both
            // are empty.
            text = pack.getDescription(card.context).takeIf { it.isNotEmpty() }
                ?: pack.getSummary(card.context)

            setVisible(!text.isNullOrEmpty())
        }

        val imageUrl = pack.getImageUrl(card.context)
        log(this) { "Pack Image: $imageUrl" }

        val request = Glide.with(card)
            .load(imageUrl)
            .apply(RequestOptions.i1())

        // Runs once the drawable is ready, so the image is set after bind returns.
        request.loadDrawable { drawable ->
            card.findViewById<ImageView>(id.card_pack_image).setImageDrawable(drawable)
            // Set colours to card
            val bitmap = (drawable as BitmapDrawable).bitmap
            // Only featured packs with a bitmap are tinted; other packs keep the default
            // background restored above.
            if (bitmap != null && pack is FeaturedEntry) {
                // Palette generation with a listener runs in the background, which is why the
                // result is checked against boundPack.
                Palette.from(bitmap).generate { p ->
                    p?.takeIf { boundPack === pack }?.let {
                        val bgColor = it.n(Color.TRANSPARENT)
                        card.findViewById<View>(id.card_content).background = LayerDrawable(
                            arrayOf(ColorDrawable(bgColor)),
                        ).apply {
                            // An alpha of 125 out of 255 draws the palette colour at roughly half
                            // opacity.
                            alpha = 125
                        }
                    }
                }
            }
        }
    }
}
