package org.lansaza.lib.editor.preview

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

import org.lansaza.lib.KLog

/**
 * Lint's view-constructor check is silenced because the only constructor here takes just a Context.
 */
@SuppressLint("ViewConstructor")
class NotificationPreviewContainer protected constructor(context: Context) : FrameLayout(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        KLog.d(TAG, "Suka")
    }

    companion object {
        private val TAG: String = KLog.makeLogTag(NotificationPreviewContainer::class.java)
    }

}
