/*
 * Inflates the section filter header layout into a TextCard and turns on LoaderCard's isFullSpan
 * and hasNoMargin flags. Its text goes through the inherited setText, so the layout needs
 * card_text.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.compose.runtime.internal.StabilityInferred
import ya.R

/**
 * A card that displays a section filter header
 */
@StabilityInferred(parameters = 0)
class SectionFilterHeaderCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextCard(context, attrs, defStyleAttr) {

    override var isFullSpan = true

    override var hasNoMargin = true

    init {
        LayoutInflater.from(context).inflate(R.layout.k_loader_card_section_filter_header, this)
    }
}
