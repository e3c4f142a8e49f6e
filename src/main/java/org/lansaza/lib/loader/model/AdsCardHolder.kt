/*
 * Shows a native loader ad inside a card. bind wires the remove-ads button to the caller's
 * callback and asks AdsManager to load an ad into the card's ads container, passing the entry's
 * value along with the NATIVE_LOADER view type. Recycling destroys that ad using the same view
 * type.
 */
package org.lansaza.lib.loader.model

import android.view.View
import android.widget.FrameLayout
import org.lansaza.ads.AdsManager
import org.lansaza.ads.AdsViewHelperInterface
import org.lansaza.lib.loader.data.PresetVersion
import org.lansaza.lib.loader.widget.LoaderCard
import res.R as AppResources

class AdsCardHolder(card: LoaderCard, private val onRemoveAdsClick: () -> Unit) : CardViewHolder<LoaderCard>(card) {

    /**
     * Releases the ad view instead of calling super, so card.unbind() is not run for this holder.
     */
    override fun onViewRecycled() {
        adsRemoved = true
        // The container is looked up again here, and the !! throws if the card's layout has no
        // such view.
        AdsManager.destroyAds(card.findViewById<FrameLayout>(AppResources.id.card_ads_container)!!, AdsViewHelperInterface.AdsViewOptions(AdsViewHelperInterface.AdsViewType.NATIVE_LOADER))
    }

    fun bind(entry: PresetVersion) {
        card.findViewById<View>(AppResources.id.ad_remove_ads)!!.setOnClickListener { view ->
            handleRemoveAdsClick(view)
        }

        AdsManager.loadAds(
            card.findViewById<FrameLayout>(AppResources.id.card_ads_container)!!,
            AdsViewHelperInterface.AdsViewOptions(AdsViewHelperInterface.AdsViewType.NATIVE_LOADER, entry.value)
        )
    }

    private fun handleRemoveAdsClick(view: View) {
        onRemoveAdsClick()
    }

    private val card = card
    private var adsRemoved: Boolean = false
}
