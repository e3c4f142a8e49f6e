package org.lansaza.lib.intro

/**
 * Interface implemented by fragments which have Kustom specific behavior
 */
interface KustomSlide {
    /**
     * When the slide becomes active, this will be queried to set the text of the skip
     * button to display on this slide.
     *
     * @return the desired text to display (or null/empty if no skip text is desired)
     */
    val skipText: String?

    /**
     * Query whether the skip button is shown on this slide regardless of its skip text.
     *
     * @return whether the slide is skippable
     */
    val isSkippable: Boolean

    /**
     * Return the unique id for this slide, to be used to pick the skip action
     *
     * @return the unique id of the fragment
     */
    val id: Int
}
