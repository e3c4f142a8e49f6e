package org.lansaza.lib.loader.model

import android.widget.FrameLayout
import bc.R.id
import org.lansaza.ads.AdsHelper
import org.lansaza.lib.loader.data.EmptyLoaderEntry
import org.lansaza.lib.loader.widget.LoaderCard

/**
 * View Holder for the Ads Card
 *
 * @property card: The inner loader card view
 */
class AdsCard(private val card: LoaderCard) : CardViewHolder<LoaderCard>(card) {

    override fun unbind() {
        // Release the ad held by the container so a recycled card does not keep it.
        AdsHelper.releaseAd(card.findViewById<FrameLayout>(id.card_ads_container))
    }

    fun bind(entry: EmptyLoaderEntry) {
        // Each bind loads a new ad into the container.
        AdsHelper.loadAd(card.findViewById<FrameLayout>(id.card_ads_container))
    }
}
