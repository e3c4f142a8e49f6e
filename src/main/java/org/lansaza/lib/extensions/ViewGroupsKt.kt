/*
 * Inflates a layout with this group as parent and casts the root to the type the caller expects.
 */
package org.lansaza.lib.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * The cast is unchecked, so a mismatched T fails where the result is used as that type.
 */
fun <T: View> ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): T =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot) as T
