/*
 * A FrameLayout subclass whose shown members defer to the base layout and define a logging tag.
 */
package org.lansaza.lib.editor.preview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import org.lansaza.lib.AppLogger

class PreviewFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    companion object {
        private val TAG = AppLogger.tagFor(PreviewFrameLayout::class.java)
    }
}
