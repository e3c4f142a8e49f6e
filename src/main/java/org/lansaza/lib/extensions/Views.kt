package org.lansaza.lib.extensions

import android.view.View

/**
 * VISIBLE when true, GONE when false, so a hidden view takes no space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
