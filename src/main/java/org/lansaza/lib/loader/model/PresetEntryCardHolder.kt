/*
 * Shows a preset entry on a loader card in a list and wires its actions to the callbacks passed to
 * the constructor. bind fills the card from the entry and its pack: the preview, pack title and
 * image, the pro chip and the texts. Tapping the card selects the entry, while a long click or the
 * menu button opens a bottom sheet whose actions forward to the callbacks and close the sheet. The
 * entry's callback re-runs bindTexts when fetchMetaDataAsync reports new data, so bind registers
 * it before starting the fetch. unbind clears every listener and that callback so a reused card
 * stops reacting to its old entry.
 */
package org.lansaza.lib.loader.model

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import org.lansaza.app.resources.R
import org.lansaza.lib.extensions.animateVisibility
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.PresetEntry
import org.lansaza.lib.loader.data.PresetPack
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.widget.BottomSheetMenu

class PresetEntryCardHolder(
    private val card: LoaderCard,
    private val onPresetEntrySelected: (PresetEntry) -> Unit,
    private val onPresetEntryDeleted: (PresetEntry) -> Unit,
    private val onPresetEntryFave: (PresetEntry) -> Unit,
    private val onPresetPackSelected: (PresetPack) -> Unit,
    private val isPresetEntryFave: (PresetEntry) -> Boolean
) : BaseEntryHolder<PresetEntry>(card) {

    /**
     * Runs once during bind and again on every entry callback, so text that arrives after the
     * metadata fetch replaces the first values.
     */
    private fun bindTexts(value: PresetEntry, style: LoaderListViewStyle) {
        card.findViewById<AppCompatTextView>(R.id.card_entry_title).text =
            value.getTitle(card.context)
        card.findViewById<AppCompatTextView>(R.id.card_entry_description).text =
            value.getName(card.context)
        // Reads back the text just set, so an empty name hides the field; COMPACT style hides it
        // in every case.
        card.findViewById<AppCompatTextView>(R.id.card_entry_description)
            .animateVisibility(style != LoaderListViewStyle.COMPACT && !card.findViewById<AppCompatTextView>(R.id.card_entry_description).text.isNullOrEmpty())
    }

    /**
     * The sheet layout is inflated without a parent because dialog.setContentView attaches it
     * later.
     */
    @SuppressLint("InflateParams")
    private fun showBottomSheetMenu(entry: PresetEntry) {
        val dialog = BottomSheetDialog(card.context)
        val menu = LayoutInflater.from(card.context).inflate(R.layout.k_loader_bottomsheet, null) as BottomSheetMenu
        menu.title = entry.getTitle(card.context)
        menu.subtitle = entry.pack.getTitle(card.context)

        // The label is chosen when the sheet opens, so after a toggle the next sheet shows the
        // opposite action.
        menu.addItem(
            BottomSheetMenu.BottomSheetMenuItemAction(
                iconRes = R.drawable.ic_favourites,
                titleRes = if (!isPresetEntryFave(entry)) R.string.action_add_to_faves else R.string.action_remote_from_faves,
                action = {
                    onPresetEntryFave(entry)
                    dialog.dismiss()
                })
        )
        menu.addItem(
            BottomSheetMenu.BottomSheetMenuItemAction(
                iconRes = R.drawable.ic_action_expand,
                titleRes = R.string.loader_action_pack_view,
                action = {
                    onPresetPackSelected(entry.pack)
                    dialog.dismiss()
                })
        )
        // The pack shipped inside this app itself can't be removed
        if ((entry.pack as? APKPresetPack)?.packageName != card.context.packageName) {
            // A pack that is not an APKPresetPack yields a null package name, which never equals
            // the app's, so it always gets this item; both labels call the same delete callback.
            menu.addItem(
                BottomSheetMenu.BottomSheetMenuItemAction(
                    iconRes = R.drawable.ic_action_delete,
                    titleRes = if (entry.pack is APKPresetPack) R.string.loader_action_pack_uninstall else R.string.loader_action_preset_delete,
                    action = {
                        onPresetEntryDeleted(entry)
                        dialog.dismiss()
                    })
            )
        }
        dialog.setContentView(menu)

        dialog.show()
    }

    /**
     * Dropping the entry callback stops a late metadata fetch from rewriting the texts of a card
     * that now shows another entry.
     */
    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<MaterialButton>(R.id.card_entry_menu).setOnClickListener(null)
        card.setOnLongClickListener(null)
        getBoundValue()?.setCallback(null)
        setPreview(null)
        card.unbindListeners()
    }

    override fun bind(value: PresetEntry, background: Drawable?, style: LoaderListViewStyle, standalone: Boolean) {
        super.bind(value, background, style, standalone)
        val pack = value.pack
        card.setOnClickListener { onPresetEntrySelected(value) }
        // For example, a pro pack that is already unlocked hides the chip; a pro pack that is
        // still locked shows it.
        if (!pack.license.isUnlocked() && pack.license.isPro()) {
            card.findViewById<Chip>(R.id.card_pack_pro_tag).visibility = View.VISIBLE
        } else {
            card.findViewById<Chip>(R.id.card_pack_pro_tag).visibility = View.GONE
        }

        // The entry's description is the source passed to the base holder's loadPreview.
        val preview = value.getDescription(card.context)
        logTag()
        loadPreview(preview)
        // In COMPACT style the pack title and image are hidden, but the title text below is still
        // set.
        card.findViewById<AppCompatTextView>(R.id.card_entry_pack_title).animateVisibility(style != LoaderListViewStyle.COMPACT)
        card.findViewById<AppCompatImageView>(R.id.card_entry_pack_image).animateVisibility(style != LoaderListViewStyle.COMPACT)
        card.findViewById<AppCompatTextView>(R.id.card_entry_pack_title).text = pack.getTitle(card.context)
        val packImage = pack.getDescription(card.context)
        logTag()
        // The Glide request is tied to the pack image view and loads into that same view.
        Glide.with(card.findViewById<AppCompatImageView>(R.id.card_entry_pack_image))
            .load(packImage)
            .b1(
                MultiTransformation(
                    com.bumptech.glide.load.resource.bitmap.l(),
                    com.bumptech.glide.load.resource.bitmap.n()
                )
            )
            .into(card.findViewById<AppCompatImageView>(R.id.card_entry_pack_image))
        card.findViewById<MaterialButton>(R.id.card_entry_menu).setOnClickListener {
            showBottomSheetMenu(value)
        }
        card.setOnLongClickListener {
            showBottomSheetMenu(value)
            true
        }
        bindTexts(value, style)
        // The callback captures this bind's style, so later rebinds keep using it until unbind
        // removes the callback.
        value.setCallback {
            bindTexts(value, style)
        }

        // Passes the application context instead of the card's own context.
        value.fetchMetaDataAsync(card.context.applicationContext)
    }
}
