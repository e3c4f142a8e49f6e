/*
 * Hands the card's ads container to AdsManager: bind loads into it and unbind releases it, while
 * the placeholder entry's contents are not read.
 */
package org.lansaza.lib.loader.model

import android.widget.FrameLayout
import lib.ads.core.AdsManager
import org.lansaza.app.core.R
import org.lansaza.lib.loader.data.PlaceholderEntry
import org.lansaza.lib.loader.widget.LoaderCard

class AdsHolder(private val card: LoaderCard) : BaseCardHolder<LoaderCard>(card) {

    override fun unbind() {
        AdsManager.release(card.findViewById<FrameLayout>(R.id.card_ads_container))
    }

    fun bind(entry: PlaceholderEntry) {
        AdsManager.load(card.findViewById<FrameLayout>(R.id.card_ads_container))
    }
}
