/*
 * Pads an activity's views for the system bars and the keyboard whenever window insets arrive. The
 * app bar, or else the root, gets the top bar inset, and the bottom nav, or else the root, gets
 * the bottom bar inset. An optional fab is lifted by the IME inset on top of its first-seen bottom
 * padding.
 */
package org.lansaza.lib.utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.util.WeakHashMap
import org.lansaza.app.ThemedActivity2
import resources.R as AppResources

@JvmOverloads
fun ThemedActivity2.applyInsets(
        rootView: View = window.decorView.rootView,
        appBarId: Int? = AppResources.id.appbar,
        bottomNavId: Int? = null,
        fabId: Int? = null,
) {
    ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
        view.applyInsetsPadding(this, rootView, appBarId, bottomNavId, fabId, insets)
    }
}

/**
 * Weak keys let a fab's recorded padding go when the view is collected; the first value stored is
 * reused on every later pass.
 */
private val fabBasePaddingBottom = WeakHashMap<View, Int>()

private fun View.applyInsetsPadding(
        context: ThemedActivity2,
        rootView: View,
        appBarId: Int?,
        bottomNavId: Int?,
        fabId: Int?,
        insets: WindowInsetsCompat
): WindowInsetsCompat {
    val topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
    val bottomInset =
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

    // The root fallback runs only when appBarId is null; if an id is given but no view is found,
    // nothing gets the top inset.
    appBarId?.also { id ->
        context.findViewById<View>(id)?.also { appBar ->
            appBar.setPadding(appBar.paddingLeft, topInset, appBar.paddingRight, appBar.paddingBottom)
        }
    } ?: rootView.run {
        setPadding(paddingLeft, topInset, paddingRight, paddingBottom)
    }

    bottomNavId?.also { id ->
        context.findViewById<View>(id)?.also { bottomNav ->
            bottomNav.setPadding(bottomNav.paddingLeft, bottomNav.paddingTop, bottomNav.paddingRight, bottomInset)
        }
    } ?: rootView.run {
        rootView.setPadding(paddingLeft, paddingTop, paddingRight, bottomInset)
    }

    fabId?.also { id ->
        context.findViewById<View>(id)?.also { fab ->
            val fabInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            // Added to the fab's original bottom padding rather than replacing it, unlike the two
            // cases above.
            val basePadding = fabBasePaddingBottom.getOrPut(fab) { fab.paddingBottom }
            // For example, a base of 16 px with a 300 px keyboard gives 316, and once the keyboard
            // hides the padding returns to 16.
            fab.setPadding(fab.paddingLeft, fab.paddingTop, fab.paddingRight, basePadding + fabInset)
        }
    }

    // Consumed insets are not passed on to child views.
    return WindowInsetsCompat.CONSUMED
}
