/*
 * Gives LoaderCard subclasses a setText that writes into the AppCompatTextView with id card_text.
 * A subclass must inflate a layout containing that id first, or the !! throws.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import ya.R

/**
 * A card that displays a text label
 */
@StabilityInferred(parameters = 0)
abstract class TextCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LoaderCard(context, attrs, defStyleAttr) {

    fun setText(text: String) {
        findViewById<AppCompatTextView>(R.id.card_text)!!.text = text
    }
}
