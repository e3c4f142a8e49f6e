/*
 * Builds Material alert dialog builders styled by dialog themes resolved from the current Context
 * theme attributes.
 */
@file:JvmName("ContextExtensionsKt")
@file:JvmMultifileClass

package org.lansaza.lib.extensions

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import theme.R

fun Context.createAlertDialog(): MaterialAlertDialogBuilder {
    // The theme comes from the current theme's attribute, not a fixed style.
    val themeId = this.resolveAttributeResourceId(R.attr.kDialogStyleAlert)
    return MaterialAlertDialogBuilder(this, themeId)
}

fun Context.createListDialog(): MaterialAlertDialogBuilder {
    val themeId = this.resolveAttributeResourceId(R.attr.kDialogStyleList)
    return MaterialAlertDialogBuilder(this, themeId)
}
