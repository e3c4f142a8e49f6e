/*
 * A full-span header card that shows a ContentPack's name, description, author and icon. Packs
 * from another installed package also get rate and uninstall buttons. bindPack fills the views and
 * keeps the pack. The rate and uninstall setters wire click handlers that read the stored pack
 * when clicked, so they work before or after bindPack.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.ProviderPack
import resources.R

class PresetPackCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LoaderCard(context, attrs, defStyleAttr) {

    private var pack: ContentPack? = null
    private var rateCallback: ((ProviderPack) -> Unit)? = null
    private var uninstallCallback: ((ProviderPack) -> Unit)? = null

    override var hasNoMargin = true
    override var isFullSpan = true

    init {
        LayoutInflater.from(context).inflate(R.layout.k_loader_card_preset_pack_header, this)
    }

    fun bindPack(pack: ContentPack) {
        this.pack = pack;
        findViewById<TextView>(R.id.pack_title)!!.text = pack.getName(context)
        // Without a usable title, the preset count is shown instead.
        findViewById<TextView>(R.id.pack_description)!!.text =
            pack.getTitle(context).nullIfEmpty()
                ?: context.getString(R.string.item_count, pack.presets.size)

        // With no author name the row is hidden, so a reused card does not keep the previous
        // pack's author.
        pack.getDisplayName(context).nullIfEmpty()?.let {
            findViewById<View>(R.id.pack_author)!!.isVisible = true
            findViewById<TextView>(R.id.pack_author)!!.text = it
        } ?: run {
            findViewById<View>(R.id.pack_author)!!.isVisible = false
        }

        val iconPath = pack.getDisplayPath(context)
        // Clearing first cancels any earlier load into this view, so a card rebound to another
        // pack does not show the old icon.
        Glide.with(this).clear(findViewById<View>(R.id.pack_icon)!!)
        Glide.with(this)
            .load(iconPath)
            .into(findViewById<ImageView>(R.id.pack_icon)!!)

        // A pack that is not a ProviderPack, or that comes from this app's own package, gets
        // neither button.
        if (this.pack is ProviderPack && (this.pack as ProviderPack).packageName != context.packageName) {
            findViewById<View>(R.id.pack_rate)!!.visibility = VISIBLE
            findViewById<View>(R.id.pack_uninstall)!!.visibility = VISIBLE
        } else {
            findViewById<View>(R.id.pack_rate)!!.visibility = GONE
            findViewById<View>(R.id.pack_uninstall)!!.visibility = GONE
        }
    }

    fun getOnPresetPackRate(): ((ProviderPack) -> Unit)? =
        rateCallback

    fun setOnPresetPackRate(listener: ((ProviderPack) -> Unit)?) {
        rateCallback = listener
        findViewById<View>(R.id.pack_rate)!!.setOnClickListener {
            (pack as? ProviderPack)?.let {
                listener?.invoke(it)
            }
        }
    }

    fun getOnPresetPackUninstall(): ((ProviderPack) -> Unit)? =
        uninstallCallback

    fun setOnPresetPackUninstall(listener: ((ProviderPack) -> Unit)?) {
        uninstallCallback = listener
        findViewById<View>(R.id.pack_uninstall)!!.setOnClickListener {
            (pack as? ProviderPack)?.let {
                listener?.invoke(it)
            }
        }
    }
}
