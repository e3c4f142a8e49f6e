/*
 * Binds a ContentPack to a loader card. It sets the title, the preset count, the pro, price and
 * free tags, the description, and an image loaded through Glide. For a FeaturedEntry it also tints
 * the content background with the image's dominant colour. The tint arrives asynchronously, so
 * boundPack records the pack of the latest bind and the palette callback applies its colour only
 * if that pack is still bound. The card click is cleared on unbind.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.lansaza.lib.extensions.fadeInOrOut
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.FeaturedEntry
import org.lansaza.lib.loader.glide.loadDrawable
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class PackBinder(
    private val card: LoaderCard
) : CardViewHolder<LoaderCard>(card) {

    /**
     * Compared by identity in the palette callback to drop colours that belong to an earlier bind.
     */
    private var boundPack: ContentPack? = null
    /**
     * Captured once at construction so every bind can restore the layout's own background before
     * any palette tint replaces it.
     */
    private val defaultContentBackground = card.findViewById<View>(R.id.card_content)?.background

    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
    }

    fun bindPack(
        pack: ContentPack,
        packClickCallback: (ContentPack) -> Unit
    ) {
        boundPack = pack
        // Resetting here removes a tint left by a featured pack that was bound to this card
        // earlier.
        card.findViewById<View>(R.id.card_content)!!.background = defaultContentBackground

        card.setOnClickListener {
            packClickCallback.invoke(pack)
        }

        card.findViewById<TextView>(R.id.card_pack_title)!!
            .text = pack.getName(card.context)

        // The preset count is hidden for a FeaturedEntry and shown for other packs.
        card.findViewById<View>(R.id.card_pack_entry_count)!!
            .fadeInOrOut(pack !is FeaturedEntry)

        card.findViewById<TextView>(R.id.card_pack_entry_count)!!
            .text = pack.presets.size.toString()

        card.findViewById<TextView>(R.id.card_pack_pro_tag).also {
            // A non-pro user sees the uppercase pro label when the pack requires pro. Otherwise a
            // positive price is shown followed by "$". If neither applies the text is empty and
            // the tag is hidden.
            val proTagText = if (!pack.license.isUserPro && pack.license.packRequiresPro) {
                card.context.getString(R.string.loader_item_pro).uppercase()
            } else if (pack.license.packPrice > 0) {
                "${pack.license.packPrice}$"
            } else ""
            it!!.isVisible = proTagText.isNotEmpty()
            it!!.text = proTagText
        }


        card.findViewById<TextView>(R.id.card_pack_free_tag).also {
            // The free tag appears only for a FeaturedEntry shown to a non-pro user when the pack
            // does not require pro.
            val freeTagText = if (!pack.license.isUserPro && pack is FeaturedEntry && !pack.license.packRequiresPro) {
                card.context.getString(R.string.loader_item_free).uppercase()
            } else ""
            it!!.isVisible = freeTagText.isNotEmpty()
            it!!.text = freeTagText
        }

        card.findViewById<TextView>(R.id.card_pack_desc).also {
            // An empty display name falls back to the title, and the view fades out only if the
            // resulting text is still empty.
            it!!.text = pack.getDisplayName(card.context).ifEmpty { pack.getTitle(card.context) }
        }!!.fadeInOrOut(card.findViewById<TextView>(R.id.card_pack_desc)!!.text.isNullOrEmpty().not())

        val imagePath = pack.getDisplayPath(card.context)
        getTypeName()

        Glide.with(card)
            .load(imagePath)
            .apply(RequestOptions.centerCropTransform())
            .loadDrawable {
            // The image is set before its bitmap is read for the palette.
            card.findViewById<ImageView>(R.id.card_pack_image)!!.setImageDrawable(it)
            (it as BitmapDrawable).bitmap?.also { bm ->
                if (pack is FeaturedEntry) {
                    // Palette generation runs asynchronously, so the card may be bound to another
                    // pack by the time the callback fires.
                    Palette.from(bm).generate {
                        it?.takeIf { boundPack === pack }?.also { palette ->
                            card.findViewById<View>(R.id.card_content)!!
                                .setBackground(LayerDrawable(arrayOf(ColorDrawable(palette.getDominantColor(0)))).also {
                                    it.alpha = 125
                                })

                        }
                    }
                }
            }
        }


    }
}
