/*
 * A base card for the loader lists that reads cardHasNoMargin and cardIsFullSpan from XML into two
 * open flags when it is built. unbind is a hook that subclasses override to drop their listeners.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import resources.R

open class LoaderCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    open var isFullSpan: Boolean = false

    open var hasNoMargin: Boolean = false

    init {
        context.obtainStyledAttributes(attrs, R.styleable.LoaderCard).apply {
            hasNoMargin = getBoolean(R.styleable.LoaderCard_cardHasNoMargin, false)
            isFullSpan = getBoolean(R.styleable.LoaderCard_cardIsFullSpan, false)
            // The TypedArray must be recycled once it has been read.
            recycle()
        }
    }

    open fun unbind() {
        // no-op by default, cards override it to release their listeners
    }

}
