package org.lansaza.lib.loader.model

import android.view.View
import org.lansaza.ads.AdsHelper
import org.lansaza.ads.AdsViewHelperInterface
import org.lansaza.lib.extensions.trackBind
import org.lansaza.lib.loader.data.AdsListEntry
import org.lansaza.lib.loader.widget.LoaderCard
import res.R as AppResources

class AdsCardHolder(card: LoaderCard, private val onRemoveAdsClick: () -> Unit) : CardViewHolder<LoaderCard>(card) {

    /**
     * Releases the ad view instead of calling super, so card.unbind() is not run for this holder.
     */
    override fun onViewRecycled() {
        adsRemoved = true
        AdsHelper.releaseAdView(card)
    }

    fun bind(entry: AdsListEntry) {
        trackBind(this)

        card.findViewById<View>(AppResources.id.ad_remove_ads)!!.setOnClickListener { view ->
            handleRemoveAdsClick(view)
        }

        // An ad load starts on every bind, using the placement from the entry.
        AdsHelper.loadAdView(
            card,
            AdsViewHelperInterface.AdsViewConfig(AdsViewHelperInterface.AdsViewType.NATIVE_LOADER, entry.placement)
        )
    }

    private fun handleRemoveAdsClick(view: View) {
        onRemoveAdsClick()
    }

    private val card = card
    private var adsRemoved: Boolean = false
}
