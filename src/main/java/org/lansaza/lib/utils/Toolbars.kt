package org.lansaza.lib.utils

import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Makes the toolbar inside [appBarId] (else any toolbar of the layout) the action bar, with the up
 * arrow, and shows [title] when one is given.
 */
fun AppCompatActivity.setupToolbar(title: String? = null, @IdRes appBarId: Int = 0) {
    val root: View? = if (appBarId != 0) findViewById(appBarId) else window?.decorView
    if (supportActionBar == null) {
        root?.let { findToolbar(it) }?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
    title?.let { supportActionBar?.title = it }
}

private fun findToolbar(view: View): Toolbar? {
    if (view is Toolbar) return view
    if (view is android.view.ViewGroup) {
        for (i in 0 until view.childCount) findToolbar(view.getChildAt(i))?.let { return it }
    }
    return null
}
