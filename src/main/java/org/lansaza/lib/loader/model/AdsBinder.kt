/*
 * Holds a loader card whose ad container frame is passed to AdsManager, which loads ads on bind
 * and destroys them when the holder is unbound.
 */
package org.lansaza.lib.loader.model

import android.widget.FrameLayout
import org.lansaza.ads.AdsManager
import org.lansaza.lib.loader.data.LoaderPlaceholderEntry
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class AdsBinder(
    private val card: LoaderCard
) : CardViewHolder<LoaderCard>(card) {

    override fun unbind() {
        AdsManager.destroyAds(
            card.findViewById<FrameLayout>(R.id.card_ads_container)!!
        )
    }

    /**
     * The entry argument is not read, so the container is the only input.
     */
    fun bindAds(entry: LoaderPlaceholderEntry) {
        AdsManager.loadAds(
            card.findViewById<FrameLayout>(R.id.card_ads_container)!!
        )
    }

}
