/*
 * Binds an ActiveSpaceEntry to a LoaderCard in one of two layouts chosen by isConfiguredState: a
 * configure prompt over a background filled with the window background color, or a preview image
 * loaded into the background with the preset variant's aspect ratio. Visibility of the buttons,
 * description and prompt text also depends on the list style and the standalone flag. Taps on the
 * card and on its edit and load buttons pass the bound entry to the three constructor callbacks,
 * and unbind clears those listeners so a recycled card cannot report an old entry.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import org.lansaza.app.core.R
import org.lansaza.lib.extensions.checkIsAlive
import org.lansaza.lib.extensions.dp
import org.lansaza.lib.extensions.fadeVisible
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard

class PresetPickerEntryHolder(
    private val card: LoaderCard,
    private val onEntrySelected: (entry: ActiveSpaceEntry) -> Unit,
    private val onEntryEdit: (entry: ActiveSpaceEntry) -> Unit,
    private val onEntryLoad: (entry: ActiveSpaceEntry) -> Unit
) : BaseEntryHolder<ActiveSpaceEntry>(card) {

    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<MaterialButton>(R.id.card_entry_edit).setOnClickListener(null)
        card.findViewById<MaterialButton>(R.id.card_entry_load).setOnClickListener(null)
        card.unbind()
    }

    override fun bind(entry: ActiveSpaceEntry, background: Drawable?, style: LoaderListViewStyle, standalone: Boolean) {
        super.bind(entry, background, style, standalone)

        // Read once up front; only the unconfigured branch uses it.
        val bgcolor = themeColor(card.context, android.R.attr.windowBackground)

        // This holder always hides the pro tag and the menu button, and always shows edit and
        // load, leaving their row to decide.
        card.findViewById<Chip>(R.id.card_pack_pro_tag).visibility = View.GONE

        card.findViewById<MaterialButton>(R.id.card_entry_menu).visibility = View.GONE
        card.findViewById<MaterialButton>(R.id.card_entry_edit).visibility = View.VISIBLE
        card.findViewById<MaterialButton>(R.id.card_entry_load).visibility = View.VISIBLE

        // The edit and load row appears only for a configured entry, outside compact style and not
        // standalone; a configured entry in compact style still hides it.
        card.findViewById<LinearLayout>(R.id.card_entry_buttons).fadeVisible(style != LoaderListViewStyle.COMPACT && entry.isConfiguredState && !standalone)

        card.findViewById<AppCompatTextView>(R.id.card_entry_title).text = entry.titleText

        card.findViewById<AppCompatTextView>(R.id.card_entry_description).apply {
            text = entry.descriptionText
            // Hidden in compact style, and also whenever the description is null or empty.
            fadeVisible(style != LoaderListViewStyle.COMPACT && !text.isNullOrEmpty())
        }

        // The configure prompt and the preview image below are driven by the same flag, so exactly
        // one of them shows.
        card.findViewById<LinearLayout>(R.id.card_entry_configure).fadeVisible(!entry.isConfiguredState)
        card.findViewById<TextView>(R.id.card_entry_configure_text)
            .fadeVisible(style != LoaderListViewStyle.COMPACT)

        card.findViewById<AppCompatImageView>(R.id.card_entry_image).fadeVisible(entry.isConfiguredState)

        (card.findViewById<FrameLayout>(R.id.card_entry_background).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // If the background's params are not ConstraintLayout params the safe cast yields null
            // and this whole block is skipped, preview loading included.
            if (!entry.isConfiguredState) {
                // The item has not been configured
                B = null
                L = 72.dp.toInt()
                card.findViewById<FrameLayout>(R.id.card_entry_background).background = ColorDrawable(bgcolor)
            } else {
                // The item has been configured, load preview
                this@PresetPickerEntryHolder.checkIsAlive()
                val loadingMessage = "Loading ${entry.previewUriOrNull}"
                B = entry.presetVariant.aspectRatio
                L = 0
                // The preview loads only when the entry has a preview URI.
                entry.previewUriOrNull?.let { previewUri ->
                    loadFitPreview(previewUri.toString())
                }
            }
        }

        // Pack title and image are always hidden for these entries.
        card.findViewById<AppCompatTextView>(R.id.card_entry_pack_title).fadeVisible(false)
        card.findViewById<AppCompatImageView>(R.id.card_entry_pack_image).fadeVisible(false)

        // Each listener captures the entry of this bind call.
        card.setOnClickListener {
            onEntrySelected(entry)
        }

        card.findViewById<MaterialButton>(R.id.card_entry_edit).setOnClickListener {
            onEntryEdit(entry)
        }

        card.findViewById<MaterialButton>(R.id.card_entry_load).setOnClickListener {
            onEntryLoad(entry)
        }
    }
}
