package org.lansaza.app

import org.lansaza.app.OnBoardingActivity.Companion.SLIDE_FINISHED
import org.lansaza.app.OnBoardingActivity.Companion.SLIDE_GO_PRO

/** When the onboarding's go-pro slide can show, and when its finish is tracked. */
object SlideVisibility {

    /** The remote paywall flag matters only on a first run with the go-pro slide still unseen. */
    fun shouldFetchPaywallFlag(
        firstRun: Boolean,
        shownSlides: Set<String>,
        paywallEnabled: Boolean,
        debugRestricted: Boolean
    ): Boolean = firstRun && SLIDE_GO_PRO !in shownSlides && paywallEnabled && !debugRestricted

    /** A null flag (fetch timed out) hides the slide. */
    fun isGoProPaywallVisible(rcFlag: Boolean?, shownSlides: Set<String>): Boolean =
        rcFlag == true && SLIDE_GO_PRO !in shownSlides

    /** The finish is recorded once, on the first run's onboarding. */
    fun shouldTrackFinish(firstRun: Boolean, shownSlides: Set<String>): Boolean =
        firstRun && SLIDE_FINISHED !in shownSlides
}
